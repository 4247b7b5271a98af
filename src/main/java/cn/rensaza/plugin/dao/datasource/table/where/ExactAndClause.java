/*
 * Joins the predicate of every where column with " and ", dropping none, then appends the default
 * filter. The literal form reads each column's value from the request; the placeholder form uses
 * each column's "?" predicate.
 */
package cn.rensaza.plugin.dao.datasource.table.where;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.TxnContext;

/**
 * The Class ExactAndClause.
 * 
 * 
 */
public class ExactAndClause extends WhereClauseImpl {

	@Override
	public String getWhereClause(TxnContext request, DataBus inputData) throws TxnException {
		StringBuffer result = new StringBuffer(128);
		for (int ii = 0; ii < whereColumns.length; ii++) {
			if (ii > 0)
				result.append(" and ");
			
			String value = whereColumns[ii].getItemValue(request, inputData);
			// Unlike the default clause, an item that answers "1=1" is kept, so the text holds one
			// predicate per column.
			result.append(whereColumns[ii].prepareWhereItem(inputData, value));
		}
		if (defaultFilter != null && defaultFilter.length() != 0) {			
			result.append(" and ");
			result.append(defaultFilter);
		}		
		return result.toString();
	}

	@Override
	public String getPrepareWhereClause() {
		StringBuffer result = new StringBuffer(128);
		for (int ii = 0; ii < whereColumns.length; ii++) {
			if (ii > 0)
				result.append(" and ");
			
			// For example, two columns a and b built as equality items give "a = ? and b = ?".
			result.append(whereColumns[ii].prepareWhereItem());
		}
		if (defaultFilter != null && defaultFilter.length() != 0)
			result.append(" and ").append(defaultFilter);
		return result.toString();
	}	
}
