/*
 * Base for cascade actions on a foreign key. The constructor builds a where clause whose columns
 * are the key's foreign columns, and subclasses prepend a fixed statement prefix and ask that
 * clause for its text on each call. Before statements are prepared, changeValueItem lets a caller
 * redirect which data-bus items supply the where values.
 */
package cn.rensaza.plugin.dao.datasource.table.function.cascade;

import cn.rensaza.common.component.array.ParamArray;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.dao.iface.DaoColumn;
import cn.rensaza.common.dao.iface.DaoConfigFunction;
import cn.rensaza.common.dao.iface.DaoForeignKey;
import cn.rensaza.common.dao.iface.DaoReferenceColumn;
import cn.rensaza.common.dao.iface.DaoWhereClause;
import cn.rensaza.common.dao.iface.DaoWhereColumn;
import cn.rensaza.plugin.dao.datasource.table.where.DefaultWhereClause;

/**
 * 级联动作
 * @see java.lang.String
 * @see DaoConfigFunction
 * @see cn.rensaza.common.dao.iface.DaoForeignKey
 * @see cn.rensaza.common.context.TxnContext
 */
public abstract class CascadeOperate {

	protected String cascadeStmt = null;
	protected DaoWhereClause whereFactory = null;
	protected DaoForeignKey foreignKey = null;

	/**
	 * 初始化
	 */
	public CascadeOperate(DaoConfigFunction function, DaoForeignKey foreignKey)
		throws TxnException {
		this.foreignKey = foreignKey;
		whereFactory = new DefaultWhereClause();
		DaoColumn column;
		String oldName;

		DaoReferenceColumn[] referenceColumns = foreignKey.getReferences();
		for (int i = 0; i < referenceColumns.length; i++) {
			column = referenceColumns[i].getColumn();
			// 替换为外键字段
			oldName = column.getColumnName();
			column.setColumnName(referenceColumns[i].getForeignColumn());
			whereFactory.addWhereColumn(function, column);
			column.setColumnName(oldName);
		}
	}

	/**
	 * 抽象方法
	 */
	public abstract String prepareCascadeOperate(
		TxnContext context,
		DataBus inputData)
		throws TxnException;

	/**
	 * 改变ValueItem
	 */
	public void changeValueItem(ParamArray list) {
		// Where columns with no mapping in the list keep their current value item. For example, a
		// where column bound to "deptId" switches to "parentId" only if the list maps "deptId" to
		// "parentId".
		DaoWhereColumn[] whereColumns = whereFactory.getWhereColumns();
		for (int i = 0; i < whereColumns.length; i++) {
			String javaName = whereColumns[i].getValueItem();
			String valueItem = list.getParamValue(javaName);
			if (valueItem != null) {
				whereColumns[i].setValueItem(valueItem);
			}
		}
	}
}
