/*
 * Builds a delete statement for the table named by the foreign key. The constructor fixes the
 * "delete from <foreign table> where " prefix, and each call appends the where clause built from
 * the key columns and the current data bus.
 */
package cn.rensaza.plugin.dao.datasource.table.function.cascade;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.dao.iface.DaoConfigFunction;
import cn.rensaza.common.dao.iface.DaoForeignKey;

/**
 * 删除级联的动作
 * @see cn.rensaza.common.dao.iface.DaoForeignKey
 */
public class CascadeDelete extends CascadeOperate {

	/**
	 * 初始化和删除级联
	 */
	public CascadeDelete(DaoConfigFunction function, DaoForeignKey foreignKey)
		throws TxnException {
		super(function, foreignKey);
		cascadeStmt =
			"delete from " + foreignKey.getForeignName() + " where ";
	}

	/**
	 * 准备删除级联数据
	 */
	public String prepareCascadeOperate(TxnContext context, DataBus inputData)
		throws TxnException {
		String where = whereFactory.getWhereClause(context, inputData);
		return cascadeStmt + where;
	}
}
