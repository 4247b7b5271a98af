/*
 * Searches a DataBus tree for records whose id field equals a value, following recordsets of one
 * name down through each level and collecting hits depth-first.
 */
package cn.rensaza.common.context;

import cn.rensaza.common.component.exception.TxnException;

/**
 * 在数据总线的记录树中查找记录.
 */
public class DataBusUtil {

	private DataBus data;

	public DataBusUtil(DataBus data) {
		this.data = data;
	}

	/**
	 * 在记录集nodeName(及其下层的同名记录集)中查找idName等于idValue的记录
	 *
	 * @return 找到的记录，找不到时为空记录集
	 */
	public Recordset lookupRecord(String nodeName, String idName, String idValue) throws TxnException {
		Recordset result = new Recordset();
		lookup(data, nodeName, idName, idValue, result);
		return result;
	}

	private void lookup(DataBus node, String nodeName, String idName, String idValue, Recordset result) {
		Object value = node.get(nodeName);
		// Only a recordset continues the search; a single record or a string under the name ends
		// this branch.
		if (!(value instanceof Recordset)) {
			return;
		}
		Recordset rs = (Recordset) value;
		for (int ii = 0; ii < rs.size(); ii++) {
			DataBus record = rs.get(ii);
			String id = record.getValue(idName);
			if (id != null && id.equals(idValue)) {
				result.add(record);
			}
			// Recurses into every record whether it matched or not, so the matches beneath a
			// record come after it in the result.
			lookup(record, nodeName, idName, idValue, result);
		}
	}
}
