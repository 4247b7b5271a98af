/*
 * Joins with " and " the predicates of the columns that yield a usable value, then adds the
 * default filter. When nothing remains, the condition is "1=1", so the caller always gets
 * non-empty text. The placeholder form lists every column.
 */
package cn.rensaza.plugin.dao.datasource.table.where;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.TxnContext;

/**
 * The Class RowsetAndClause.
 * 
 * 
 */
public class RowsetAndClause extends WhereClauseImpl {

	@Override
	public String getWhereClause(TxnContext request, DataBus inputData) throws TxnException {
		StringBuffer result = new StringBuffer(128);
		
		for (int ii = 0; ii < whereColumns.length; ii++) {
			String value;
			// A failure to read a column's value is treated as an empty value instead of ending
			// the call.
			try {
				value = whereColumns[ii].getItemValue(request, inputData);
			} catch(TxnException e) {
				value = "";
			}
			// empty flag 3: the column is skipped when its value is empty
			if (value.length() != 0 || whereColumns[ii].getEmptyFlag() != 3) {
				value = whereColumns[ii].prepareWhereItem(inputData, value);			
				
				// An item may still answer "1=1", for example a like item given an empty value.
				// That answer is dropped just like a skipped column.
				if (value.compareTo("1=1") != 0) {
					if (result.length() > 0)
						result.append(" and ");
					
					result.append(value);
				}
			}
		}
		if (defaultFilter != null && defaultFilter.length() != 0) {
			if (result.length() > 0)
				result.append(" and ");		
			result.append(defaultFilter);
		}
		
		// For example, no kept columns and no default filter yield "1=1" rather than an empty
		// string.
		if(result.length() == 0) {
			return "1=1";
		}
		return result.toString();
	}

	@Override
	public String getPrepareWhereClause() {
		// The placeholder form ignores empty flags and values, listing every column's "?"
		// predicate, such as "a = ? and b like ?".
		StringBuffer result = new StringBuffer(128);
		for (int ii = 0; ii < whereColumns.length; ii++) {
			if (ii > 0)
				result.append(" and ");
			
			result.append(whereColumns[ii].prepareWhereItem());
		}
		if (defaultFilter != null && defaultFilter.length() != 0)
			result.append(" and ").append(defaultFilter);
		return result.toString();
	}
}
