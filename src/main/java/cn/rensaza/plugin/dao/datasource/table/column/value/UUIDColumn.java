/*
 * Generates a fresh UUID for the column on every call, stores it in the data bus under the
 * column's Java name and returns it; the only column settings it uses are its names.
 */
package cn.rensaza.plugin.dao.datasource.table.column.value;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.util.UUIDGenerator;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.dao.iface.DaoColumn;

/**
 * 生成UUID
 * @see cn.rensaza.common.component.util.UUIDGenerator
 */
public class UUIDColumn extends ColumnValue {

	public UUIDColumn(DaoColumn column) {
		super(column);
	}

	/**
	 * 生成UUID并把值保存到数据总线里
	 */
	public String getItemValue(TxnContext request, DataBus inputData)
		throws TxnException {
		String value = UUIDGenerator.getUUID();
		inputData.setValue(javaName, value);
		return value;
	}
}
