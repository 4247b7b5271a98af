package cn.rensaza.plugin.dao.datasource.table.where;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.dao.iface.DaoColumn;
import cn.rensaza.common.dao.iface.DaoConfigFunction;
import cn.rensaza.common.dao.iface.DaoWhereClause;
import cn.rensaza.common.dao.iface.DaoWhereColumn;
import cn.rensaza.plugin.dao.datasource.table.where.column.DefaultItem;

/**
 * The Class WhereClauseImpl.
 */
public abstract class WhereClauseImpl extends DaoWhereClause {

	/**
	 * Adds the where column.
	 *
	 * @param func the func
	 * @param column the column
	 * @return the where column
	 * @throws TxnException the txn exception
	 */
	public  DaoWhereColumn addWhereColumn(DaoConfigFunction func, DaoColumn column) throws TxnException {
		DaoWhereColumn  wc = new DefaultItem();
		wc.init(func, column);
		addWhereColumn(wc);
		return wc;
	}

	public DaoWhereColumn addWhereColumn(DaoConfigFunction func, DataBus columnDefine)	throws TxnException {
		
		DaoWhereColumn wc = func.getTable().newWhereColumn(columnDefine);	
		wc.init(func, columnDefine);
		addWhereColumn(wc);
		return wc;
	}
}
