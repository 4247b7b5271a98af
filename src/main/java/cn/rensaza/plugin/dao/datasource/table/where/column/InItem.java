/*
 * Renders a membership test from a comma-separated value. Each element is trimmed, then quoted as
 * text or formatted through column info. The placeholder form has a single "?" bound to the whole
 * string.
 */
package cn.rensaza.plugin.dao.datasource.table.where.column;

import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.DataBus;

import java.sql.PreparedStatement;

/**
 * The Class InItem.
 * 
 * 
 */
public class InItem extends WhereColumnImpl {

	@Override
	public String  prepareWhereItem(DataBus data, String value) throws TxnException {
		// An empty value is rejected with SQL111 rather than producing an empty list.
		if(value.length() == 0) {
			throw  new TxnDataException(
					"SQL111:输入数据错误", 
					"条件语句中[" + columnName + "]值的内容为空");
		}
		StringBuffer result = new StringBuffer();
		
		result.append(whereItemName);
		result.append(" in ( ");
		// String.split drops trailing empty elements, so "a,b," lists two items. An inner empty
		// element, as in "a,,b", is kept and becomes ''.
		String values[] = value.split(",");
		if(columnInfo == null) {
			// The first element is written before the loop so commas go only between elements. For
			// example, " a , b" on n gives "n in ( 'a','b' )".
			result.append('\'');
			result.append(escapeLiteral(values[0].trim()));
			result.append('\'');
			for (int ii = 1; ii < values.length; ii++) {
				result.append(',');
				result.append('\'');
				result.append(escapeLiteral(values[ii].trim()));
				result.append('\'');
			}
		} else {
			result.append(columnInfo.formatValue(values[0].trim()));
			for (int ii = 1; ii < values.length; ii++) {
				result.append(',');
				result.append(columnInfo.formatValue(values[ii].trim()));
			}
		}
		result.append(" )");
		
		return result.toString();
	}

	@Override
	public String  prepareWhereItem() {	
		return whereItemName + " in (?)";
	}

	private static String escapeLiteral(String value) {
		return value.replace("'", "''");
	}
	
	@Override
	public void  setColumnValue(PreparedStatement stmt, int index, String value) throws TxnException {
		try {		
			// The comma-separated text is bound unsplit, as one string, to the single "?".
			stmt.setString(index, value);
		} catch(Throwable e) {
			throw new TxnDataException(
					"SQL118:设置数据时错误", 
					"设置字段[" + columnName + "]的数据时错误",
					e);
		}
	}
}
