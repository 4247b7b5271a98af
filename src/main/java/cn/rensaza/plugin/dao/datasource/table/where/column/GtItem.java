/*
 * Renders a "name>value" strict lower-bound predicate. An empty value raises SQL111 rather than
 * being skipped; the rowset clauses skip empty values only under empty flag 3.
 */
package cn.rensaza.plugin.dao.datasource.table.where.column;

import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.DataBus;

/**
 * The Class GtItem.
 * 
 * 
 */
public class GtItem extends WhereColumnImpl {

	@Override
	public String  prepareWhereItem(DataBus data, String value) throws TxnException {
		if(value.length() == 0) {
			throw  new TxnDataException(
					"SQL111:输入数据错误", 
					"条件语句中[" + columnName + "]值的内容为空");
		}
		StringBuffer result = new StringBuffer();
		
		result.append(whereItemName);
		result.append('>');
		// For example, value 10 on column n without column info gives "n>'10'". With column info,
		// formatValue renders the value.
		if(columnInfo == null) {
			result.append('\'');
			result.append(escapeLiteral(value));
			result.append('\'');
		} else 
			result.append(columnInfo.formatValue(value));
		
		return result.toString();
	}

	@Override
	public String  prepareWhereItem() {	
		return whereItemName + " > ?";
	}

	private static String escapeLiteral(String value) {
		return value.replace("'", "''");
	}	
}
