/*
 * Holds one trace entry as strings in a HashMap keyed by the constants below, with times stored as
 * decimal text. setAction copies code and name from the action, plus the menu description as type
 * when file info exists. toString renders the entry as the text new parent.LogData(...) with seven
 * quoted strings and two numeric times; MonitorService prints this.
 */
package cn.rensaza.plugin.web.monitor;

import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.web.config.ActionDefine;
import cn.rensaza.common.web.config.StrutsFileInfo;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

public class TraceLogData {
	protected static org.apache.log4j.Logger	log		= cn.rensaza.common.component.logger.TxnLogger.getLogger(TraceLogData.class.getName());
	private static final long serialVersionUID = 200511110101002011L;

	public final static String TXNCODE = "txncode";

	public final static String TXNNAME = "txnname";

	public final static String TXNTYPE = "txntype";

	public final static String USERNAME = "username";

	public final static String FLOWNO = "flowno";

	public final static String STARTTIME = "starttime";

	public final static String STOPTIME = "stoptime";

	public final static String ERRCODE = "errcode";

	public final static String ERRDESC = "errdesc";

	/**
	 * Every getter casts to String, so only strings are stored. A key never set reads back as
	 * null.
	 */
	private HashMap logData = new HashMap();

	public String getTxnCode() {
		return (String) logData.get(TXNCODE);
	}

	public void setTxnCode(String txnCode) {
		logData.put(TXNCODE, txnCode);
	}

	public String getTxnName() {
		return (String) logData.get(TXNNAME);
	}

	public void setTxnName(String txnName) {
		logData.put(TXNNAME, txnName);
	}

	public String getTxnType() {
		return (String) logData.get(TXNTYPE);
	}

	public void setTxnType(String txnType) {
		logData.put(TXNTYPE, txnType);
	}

	public String getUserName() {
		return (String) logData.get(USERNAME);
	}

	public void setUserName(String userName) {
		logData.put(USERNAME, userName);
	}

	public String getFlowNo() {
		return (String) logData.get(FLOWNO);
	}

	public void setFlowNo(String flowNO) {
		logData.put(FLOWNO, flowNO);
	}

	public String getStartTime() {
		return (String) logData.get(STARTTIME);
	}

	/**
	 * A start time of 1000 is stored as "1000", and getStartTime returns that text.
	 */
	public void setStartTime(long startTime) {
		logData.put(STARTTIME, String.valueOf(startTime));
	}

	public String getStopTime() {
		return (String) logData.get(STOPTIME);
	}

	public void setStopTime(long stopTime) {
		logData.put(STOPTIME, String.valueOf(stopTime));
	}

	public String getErrCode() {
		return (String) logData.get(ERRCODE);
	}

	public void setErrCode(String errCode) {
		logData.put(ERRCODE, errCode);
	}

	public String getErrDesc() {
		return (String) logData.get(ERRDESC);
	}

	public void setErrDesc(String errDesc) {
		logData.put(ERRDESC, errDesc);
	}

	public void setAction(ActionDefine action) {
		this.setTxnCode(action.getTxnCode());
		this.setTxnName(action.getDescription());
		StrutsFileInfo file = action.getFileInfo();
		// With no file info, txntype stays unset and later renders as ''.
		if (file != null)
			this.setTxnType(action.getFileInfo().getMenuDescription());
	}

	/**
	 * Empty body, so calling it records nothing.
	 */
	public void setMonitorData(TxnContext result, HttpServletRequest request) {
		
	}

	public String toString() {
		StringBuffer str = new StringBuffer();
		str.append("new parent.LogData('");

		// Each missing string field becomes an empty quoted argument.
		String value = getTxnCode();
		if (value != null)
			str.append(value);

		str.append("', '");
		value = getTxnName();
		if (value != null)
			str.append(value);

		str.append("', '");
		value = getTxnType();
		if (value != null)
			str.append(value);

		str.append("', '");
		value = getUserName();
		if (value != null)
			str.append(value);

		str.append("', '");
		value = getFlowNo();
		if (value != null)
			str.append(value);

		str.append("', '");
		value = getErrCode();
		if (value != null)
			str.append(value);

		str.append("', '");
		value = getErrDesc();
		if (value != null)
			str.append(value);

		// The two times follow unquoted, with 0 for a missing one. With only code "T1" and start 5
		// set, the result is new parent.LogData('T1', '', '', '', '', '', '', 5, 0).
		str.append("', ");
		value = getStartTime();
		if (value != null)
			str.append(value);
		else
			str.append("0");

		str.append(", ");
		value = getStopTime();
		if (value != null)
			str.append(value);
		else
			str.append("0");

		str.append(")");

		return str.toString();
	}
}
