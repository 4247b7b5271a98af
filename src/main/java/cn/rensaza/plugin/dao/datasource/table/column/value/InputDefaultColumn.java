/*
 * Reads a column's value from the data bus and falls back to the column's configured default when
 * the entry is null or empty, writing the default back so later readers see it.
 */
package cn.rensaza.plugin.dao.datasource.table.column.value;

import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.dao.iface.DaoColumn;

/**
 * 从数据总线中取得字段值，没有时使用默认值
 */
public class InputDefaultColumn extends ColumnValue {

	protected String defaultValue = null;

	public InputDefaultColumn(DaoColumn column) {
		super(column);
		defaultValue = column.getDefaultValue();
	}

	public String getItemValue(TxnContext request, DataBus inputData)
		throws TxnException {
		String value = inputData.getValue(javaName);
		// Example: the bus holds "" and the default is "0", so the value becomes "0" and is
		// stored; with no default the call fails instead.
		if (value == null || value.length() == 0) {
			value = defaultValue;
			if (value == null) {
				throw new TxnDataException(
					"SQL113:没有找到数据项",
					"没有找到数据项[" + columnName + ":" + javaName + "]的内容");
			}
			inputData.setValue(javaName, value);
		}
		return value;
	}
}
