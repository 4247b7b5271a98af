/*
 * Draws the next serial for the column's value-set name from the shared serial factory, stores it
 * in the data bus under the column's Java name and returns it.
 */
package cn.rensaza.plugin.dao.datasource.table.column.value;

import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.dao.iface.DaoColumn;
import cn.rensaza.common.dao.resource.PublicResource;

/**
 * 获得取得关键字的值，并把值设置到DataBus中
 * @see cn.rensaza.common.context.DataBus
 */
public class AutoColumn extends ColumnValue {

	/**
	 * Value-set name read once from the column at construction and passed to the serial factory on
	 * every call.
	 */
	private String valueSet = null;

	public AutoColumn(DaoColumn column) {
		super(column);
		valueSet = column.getValueSet();
	}

	/**
	 * 把取得的value设置到数据总线中
	 */
	public String getItemValue(TxnContext request, DataBus inputData) throws TxnException {
		String value = PublicResource.getSerialFactory().getNextSerial(valueSet, request);
		// A null serial raises an error before anything is written, so the bus is left unchanged.
		if (value == null) {
			throw new TxnDataException(
				"SQL113:没有找到数据项",
				"没有找到数据项[" + columnName + ":" + javaName + "]的内容");
		}
		inputData.setValue(javaName, value);
		return value;
	}
}
