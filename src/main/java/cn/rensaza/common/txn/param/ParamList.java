/*
 * Appends each code/name pair as a DataBus record to one Recordset. getParamList returns that same
 * Recordset, so records added later also appear in it.
 */
package cn.rensaza.common.txn.param;

import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.Recordset;

/**
 * 参数列表: 每条记录有code和name.
 */
public class ParamList {

	private Recordset list = new Recordset();

	public void addParam(String code, String name) {
		DataBus param = new DataBus();
		param.setValue("code", code);
		param.setValue("name", name);
		list.add(param);
	}

	public Recordset getParamList() {
		return list;
	}
}
