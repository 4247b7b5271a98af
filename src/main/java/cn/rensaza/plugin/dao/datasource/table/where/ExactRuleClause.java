/*
 * Builds a parenthesised condition whose predicates are joined by entries of whereRules rather
 * than a fixed " and ", then appends the default filter outside the parentheses. Both methods walk
 * the columns the same way; they differ only in whether each column contributes its literal
 * predicate or its placeholder form.
 */
package cn.rensaza.plugin.dao.datasource.table.where;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.TxnContext;

/**
 * The Class ExactRuleClause.
 * 
 * 
 */
public class ExactRuleClause extends WhereClauseImpl {

	@Override
	public String getWhereClause(TxnContext request, DataBus inputData) throws TxnException {
		// next_op counts the rule entries used so far. It starts at 1 because entry 0 may be
		// written before the first predicate.
		int next_op = 1;
		StringBuffer result = new StringBuffer(128);
		result.append('(');
		// When whereDefine starts with "%", entry 0 is not written ahead of the first predicate.
		if(!whereDefine.startsWith("%")) {
			result.append(whereRules[0]);
		}				
		for (int ii = 0; ii < whereColumns.length; ii++) {
			if (ii > 0) {
				// Between columns the entry at index ii is inserted, padded with spaces. Once
				// next_op reaches the number of rule entries, remaining columns fall back to " and
				// ". For example, rules {r0, r1, r2} and predicates p and q give "(r0p r1 q", with
				// next_op ending at 2.
				if(next_op >= whereRules.length) {
					result.append(" and ");
				} else {
					result.append(' ');
					result.append(whereRules[ii]);
					result.append(' ');
					next_op ++;
				}
			}	
			
			String value = whereColumns[ii].getItemValue(request, inputData);	
			result.append(whereColumns[ii].prepareWhereItem(inputData, value));
		}
		// Only the single entry at next_op is written after the last predicate, just before the
		// closing parenthesis. Continuing the example, this gives "(r0p r1 qr2)".
		if(next_op < whereRules.length)
			result.append(whereRules[next_op]);
		result.append(')');
		if (defaultFilter != null && defaultFilter.length() != 0) {			
			result.append(" and ");
			result.append(defaultFilter);
		}
		return result.toString();
	}

	@Override
	public String getPrepareWhereClause() {
		// Same walk as getWhereClause, but each column contributes its "?" predicate and no value
		// is read.
		int next_op = 1;
		StringBuffer result = new StringBuffer(128);
		result.append('(');
		if(!whereDefine.startsWith("%")) {
			result.append(whereRules[0]);
		}				
		for (int ii = 0; ii < whereColumns.length; ii++) {
			if (ii > 0) {
				if(next_op >= whereRules.length) {
					result.append(" and ");
				} else {
					result.append(' ');
					result.append(whereRules[ii]);
					result.append(' ');
					next_op ++;
				}
			}	
			
			result.append(whereColumns[ii].prepareWhereItem());
		}
		if(next_op < whereRules.length)
			result.append(whereRules[next_op]);
		result.append(')');
		if (defaultFilter != null && defaultFilter.length() != 0) {			
			result.append(" and ");
			result.append(defaultFilter);
		}
		return result.toString();
	}
}
