/*
 * Renders a substring match with a % wildcard on both sides of the value, either inline as a
 * quoted literal or bound to the "like ?" placeholder.
 */
package cn.rensaza.plugin.dao.datasource.table.where.column;

import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.DataBus;

import java.sql.PreparedStatement;

/**
 * The Class LikeItem.
 * 
 * 
 */
public class LikeItem extends WhereColumnImpl {

	@Override
	public String  prepareWhereItem(DataBus data, String value) throws TxnException {
		// An empty value yields "1=1", which the clause builders treat as no restriction.
		if(value.length() == 0) {
			return "1=1";
		}
		StringBuffer result = new StringBuffer();
		
		result.append(whereItemName);
		// For example, "ab" on n gives "n like '%ab%'". Quotes are doubled, but % and _ in the
		// value still act as wildcards.
		result.append(" like '%");
		result.append(value.replace("'", "''"));
		result.append("%'");
		
		return result.toString();
	}

	@Override
	public String  prepareWhereItem() {	
		return whereItemName + " like ?";
	}				
	
	@Override
	public void  setColumnValue(PreparedStatement stmt, int index, String value) throws TxnException {
		try {		
			// Both wildcards are added at bind time because the placeholder text carries none. For
			// example, "ab" is bound as "%ab%".
			stmt.setString(index, new StringBuffer().append("%").append(value).append("%").toString());
		} catch(Throwable e) {
			throw new TxnDataException(
					"SQL118:设置数据时错误", 
					"设置字段[" + columnName + "]的数据时错误",
					e);
		}
	}
}
