/*
 * Produces a column value by calling a named function on the table's value object. The function
 * name is checked at construction, so a misconfigured column fails when built rather than on first
 * use. Each call stores the result, or an empty string in place of null, in the data bus.
 */
package cn.rensaza.plugin.dao.datasource.table.column.value;

import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.dao.iface.DaoColumn;
import cn.rensaza.common.dao.iface.DaoTable;
import cn.rensaza.common.dao.util.GenerateValue;

/**
 * 获得产生后数据的值
 * @see cn.rensaza.common.context.DataBus
 */
public class GenerateColumn extends ColumnValue {

	private String funcName = null;

	/**
	 * @throws TxnException 没有定义转换函数时
	 */
	public GenerateColumn(DaoColumn column) throws TxnException {
		super(column);
		funcName = column.getFuncName();
		// A null name and an empty name are both rejected.
		if (funcName == null || funcName.length() == 0) {
			throw new TxnDataException(
				"103101:类中没有找到该方法",
				"服务端生成的变量[" + columnName + "]没有定义转换函数");
		}
	}

	/**
	 * 调用生成函数取得值，并把值设置到数据总线中
	 */
	public String getItemValue(TxnContext request, DataBus inputData)
		throws TxnException {
		DaoTable table = column.getTable();
		GenerateValue valueClass = table.getValueObject();
		if (valueClass == null) {
			log.error("没有定义取值函数");
			throw new TxnDataException(
				"103101:类中没有找到该方法",
				"表[" + table.getTableName() + "]没有定义取值函数的类");
		}
		// The function receives the request, the bus, the table and the column, so it can work
		// from other input items and from the column's definition.
		String value =
			valueClass.callMethod(funcName, request, inputData, table, column);
		if (value == null) {
			value = "";
		}
		inputData.setValue(javaName, value);
		return value;
	}
}
