/*
 * Renders a range predicate for one column. The lower bound comes from the passed value and the
 * upper bound from a second input item; the placeholder form has two "?" markers.
 */
package cn.rensaza.plugin.dao.datasource.table.where.column;

import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.DataBus;

/**
 * The Class BetweenItem.
 * 
 * 
 */
public class BetweenItem extends WhereColumnImpl {
	
	@Override
	public String  prepareWhereItem(DataBus data, String value) throws TxnException {
		// An empty lower bound is rejected with SQL111 rather than producing an open range.
		if(value.length() == 0) {
			throw  new TxnDataException(
					"SQL111:输入数据错误", 
					"条件语句中[" + columnName + "]值的内容为空");
		}
		String value2;
		try {
			// The upper bound is read by item name from the data bus. A read failure is rethrown
			// as SQL111 with the cause attached.
			value2 = data.getString(getValueItem2());
		} catch (TxnException e) {
			throw  new TxnDataException(
					"SQL111:输入数据错误", 
					"条件语句中字段[" + columnName + "]的BETWEEN的第二个参数没有赋值",
					e);
		}
		StringBuffer result = new StringBuffer();
		result.append('(');
		result.append(whereItemName);
		result.append(" between ");
		// Without column info both bounds are quoted as text, so 1 and 5 on column d give "(d
		// between '1' and '5')". With column info, formatValue renders each bound.
		if(columnInfo == null) {
			result.append('\'');
			result.append(escapeLiteral(value));
			result.append('\'');
			result.append(" and ");
			result.append('\'');
			result.append(escapeLiteral(value2));
			result.append('\'');
		} else {
			result.append(columnInfo.formatValue(value));
			result.append(" and ");
			result.append(columnInfo.formatValue(value2));
		}
		result.append(')');
		return result.toString();
	}

	@Override
	public String  prepareWhereItem() {	
		return "(" + whereItemName
				+ " between ? and ?)";
	}

	/**
	 * Doubling each single quote stops a quote inside the value from ending the SQL literal, so
	 * O'Neil becomes O''Neil.
	 */
	private static String escapeLiteral(String value) {
		return value.replace("'", "''");
	}

}
