/*
 * Builds the SQL condition for a table query. It joins the per-column predicates with " and " and
 * then appends the default filter. getWhereClause renders literal values read from the request
 * data, while getPrepareWhereClause renders each column as "name=?" for a prepared statement.
 */
package cn.rensaza.plugin.dao.datasource.table.where;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.TxnContext;

/**
 * The Class DefaultWhereClause.
 * 
 * 
 */
public class DefaultWhereClause extends WhereClauseImpl {

	@Override
	public String getWhereClause(TxnContext request, DataBus inputData) throws TxnException {
		// With no where columns, the default filter alone is returned as the condition, even when
		// it is null.
		if (whereColumns == null)
			return defaultFilter;
		StringBuffer result = new StringBuffer(128);
		for (int ii = 0; ii < whereColumns.length; ii++) {
			String value = whereColumns[ii].getItemValue(request, inputData);
			String clause = whereColumns[ii].prepareWhereItem(inputData, value);
			// An item answers "1=1" when its value imposes no restriction, and such items are
			// dropped here. The result-length check puts " and " only between the items that are
			// kept.
			if (clause.compareTo("1=1") != 0) {
				if (result.length() > 0)
					result.append(" and ");
				result.append(clause);
			}
		}
		// For example, kept items "a='x'" and a filter "f" give "a='x' and f". With no items kept
		// the filter stands alone, and with neither the result is an empty string.
		if (defaultFilter != null && defaultFilter.length() != 0) {
			if (result.length() > 0)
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
			result.append(whereColumns[ii].getColumnName());
			result.append('=');
			result.append('?');
		}
		if (defaultFilter != null && defaultFilter.length() != 0) {
			result.append(" and ");
			result.append(defaultFilter);
		}
		return result.toString();
	}
}
