package cn.rensaza.plugin.dao.datasource.table.where.column;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.TxnContext;

/**
 * The Interface ColumnValue.
 * 
 * 
 */
public interface ColumnValue {
	/**
	 * Gets the item value.
	 *
	 * @param request the request
	 * @param region the region
	 * @return the item value
	 * @throws TxnException the txn exception
	 */
	public String getItemValue(TxnContext request, DataBus region) throws TxnException;	
}
