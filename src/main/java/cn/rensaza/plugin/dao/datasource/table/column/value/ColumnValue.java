/*
 * Abstract base for ways of producing one column's value. The constructor caches the column and
 * its database and Java names, and each subclass's getItemValue reads or generates the value from
 * the transaction context and the data bus.
 */
package cn.rensaza.plugin.dao.datasource.table.column.value;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.dao.iface.DaoColumn;

import org.apache.log4j.Logger;

/**
 * 抽象方法，获得字段的值
 * @see cn.rensaza.common.dao.iface.DaoColumn
 */
public abstract class  ColumnValue {

	protected static Logger log =
		TxnLogger.getLogger(ColumnValue.class.getName());
	protected DaoColumn column = null;
	protected String columnName = null;
	/**
	 * Key under which subclasses read and write this column's value in the data bus.
	 */
	protected String javaName = null;

	/**
	 * @param column  字段
	 */
	public ColumnValue(DaoColumn column) {
		this.column = column;
		columnName = column.getColumnName();
		javaName = column.getJavaName();
	}

	/**
	 * 默认的构造函数，其目的在于防止构造错误
	 */
	private ColumnValue() {
	}

	/**
	 * 抽象方法
	 */
	public abstract String getItemValue(TxnContext request, DataBus inputData)
		throws TxnException;
}
