/*
 * Reads a column's value straight from the data bus under its Java name and writes nothing back; a
 * missing entry raises an error naming both the column and the Java name.
 */
package cn.rensaza.plugin.dao.datasource.table.column.value;

import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.dao.iface.DaoColumn;

/**
 * 从数据总线中取得输入的字段值
 */
public class InputColumn extends ColumnValue {

	public InputColumn(DaoColumn column) {
		super(column);
	}

	/**
	 * 从数据总线中获得值
	 */
	public String getItemValue(TxnContext request, DataBus inputData)
		throws TxnException {
		String value = inputData.getValue(javaName);
		// Only null is rejected; an empty string passes through as the value.
		if (value == null) {
			throw new TxnDataException(
				"SQL113:没有找到数据项",
				"没有找到数据项[" + columnName + ":" + javaName + "]的内容");
		}
		return value;
	}
}
