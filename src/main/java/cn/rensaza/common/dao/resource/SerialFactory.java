/*
 * Builds a serial number by putting the given name in front of TxnConstants.getFlowNo(); no state
 * is kept here.
 */
package cn.rensaza.common.dao.resource;

import cn.rensaza.common.component.TxnConstants;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.TxnContext;

/**
 * 自动编号: 时间(yyyyMMddHHmmss)加6位序号，前面加上编号名.
 */
public class SerialFactory {

	/**
	 * 取编号名valueSet的下一个编号
	 */
	public String getNextSerial(String valueSet, TxnContext request) throws TxnException {
		// A null valueSet adds no prefix, so the result is the flow number alone.
		return (valueSet == null ? "" : valueSet) + TxnConstants.getFlowNo();
	}
}
