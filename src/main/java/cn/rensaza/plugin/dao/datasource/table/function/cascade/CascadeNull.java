/*
 * Builds an update that sets every foreign column of the key to null in the table the key names.
 * The set list is fixed at construction, and each call appends the where clause for the current
 * data bus.
 */
package cn.rensaza.plugin.dao.datasource.table.function.cascade;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.dao.iface.DaoConfigFunction;
import cn.rensaza.common.dao.iface.DaoForeignKey;
import cn.rensaza.common.dao.iface.DaoReferenceColumn;

/**
 * 把级联更新的数据的值设置为空
 * @see cn.rensaza.common.dao.iface.DaoForeignKey
 */
public class CascadeNull extends CascadeOperate {

	/**
	 * 初始化并设置级联数据为空
	 */
	public CascadeNull(DaoConfigFunction function, DaoForeignKey foreignKey)
		throws TxnException {
		super(function, foreignKey);

		DaoReferenceColumn[] references = foreignKey.getReferences();
		StringBuffer buf = new StringBuffer();
		buf.append("update ").append(foreignKey.getForeignName());
		buf.append(" set ");
		// Example: references fk_a and fk_b on table t give "update t set fk_a = null, fk_b = null
		// where ", with commas only between entries.
		for (int i = 0; i < references.length; i++) {
			if (i > 0) {
				buf.append(", ");
			}
			buf.append(references[i].getForeignColumn());
			buf.append(" = null");
		}
		buf.append(" where ");
		cascadeStmt = buf.toString();
	}

	/**
	 * 准备重置级联数据
	 */
	public String prepareCascadeOperate(TxnContext context, DataBus inputData)
		throws TxnException {

		String where = whereFactory.getWhereClause(context, inputData);
		return cascadeStmt + where;
	}
}
