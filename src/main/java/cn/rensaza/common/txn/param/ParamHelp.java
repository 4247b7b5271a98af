/*
 * Base for parameter-list providers. Subclasses build Recordsets of code/name records with
 * ParamList, either through the shared params field or through getParamList for lists whose code
 * and name are equal.
 */
package cn.rensaza.common.txn.param;

import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.context.Recordset;

import org.apache.log4j.Logger;

/**
 * 参数列表(表单的选择项)的基类: 公共方法 Recordset 方法名(TxnContext) 返回参数列表，每条记录有code和name.
 */
public class ParamHelp {

	protected Logger log = TxnLogger.getLogger(getClass().getName());

	protected ParamList params = new ParamList();

	/**
	 * 代码和名称都是values中的值的参数列表
	 */
	protected Recordset getParamList(String[] values) {
		// A fresh ParamList on each call, so params is not touched; e.g. {"A","B"} gives records
		// A/A and B/B. values must not be null.
		ParamList list = new ParamList();
		for (int ii = 0; ii < values.length; ii++) {
			list.addParam(values[ii], values[ii]);
		}
		return list.getParamList();
	}
}
