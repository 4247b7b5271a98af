/*
 * Fetches a key value from a database sequence. Each call gets a connection for the table's
 * database by name and asks it for the next value of the sequence named by the column's value set.
 * It then stores the result in the data bus and returns it.
 */
package cn.rensaza.plugin.dao.datasource.table.column.value;

import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.dao.ds.ConnectFactory;
import cn.rensaza.common.dao.ds.source.DBController;
import cn.rensaza.common.dao.iface.DaoColumn;
import cn.rensaza.common.dao.iface.DaoTable;

/**
 * 根据数据库中的序列的到关键字的值
 */
public class SequenceColumn extends ColumnValue {

	private String valueSet = null;

	/**
	 * 获得dao列中的ValueSet名称
	 */
	public SequenceColumn(DaoColumn column) {
		super(column);
		valueSet = column.getValueSet();
	}

	/**
	 * 获得取得数据库的值，并把值保存到数据总线里
	 */
	public String getItemValue(TxnContext request, DataBus inputData)
		throws TxnException {
		DaoTable table = column.getTable();
		// A connection is looked up on every call, using the database name taken from the column's
		// table at that moment.
		DBController conn =
			ConnectFactory.getInstance().getConnection(table.getDbName());
		String value = conn.getNextString(valueSet);
		if (value == null) {
			throw new TxnDataException(
				"SQL113:没有找到数据项",
				"没有找到数据项[" + columnName + ":" + javaName + "]的内容");
		}
		inputData.setValue(javaName, value);
		return value;
	}
}
