/*
 * Renders an equality test for a non-empty value and an "is null" test for an empty one. The
 * placeholder form is always "= ?".
 */
package cn.rensaza.plugin.dao.datasource.table.where.column;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.DataBus;

/**
 * The Class EqNullItem.
 * 
 * 
 */
public class EqNullItem extends WhereColumnImpl {

	@Override
	public String  prepareWhereItem(DataBus data, String value) throws TxnException {
		StringBuffer result = new StringBuffer();
	
		// For example, an empty value on column n gives "n is null", while "x" without column info
		// gives "n='x'".
		if(value.length() == 0) {
			result.append(whereItemName);
			result.append(" is null");
		} else {
			result.append(whereItemName);
			result.append('=');
			if(columnInfo == null) {
				result.append('\'');
				result.append(escapeLiteral(value));
				result.append('\'');
			} else 
				result.append(columnInfo.formatValue(value));			
		}
		return result.toString();
	}

	@Override
	public String  prepareWhereItem() {	
		// The placeholder form has no is-null variant, whatever value is later bound.
		return whereItemName + " = ?";
	}

	private static String escapeLiteral(String value) {
		return value.replace("'", "''");
	}		
}
