/*
 * Issues transaction flow numbers: a 14-digit timestamp to the second plus a six-digit counter,
 * shared by all threads under the class lock, that wraps from 999999 back to 0.
 */
package cn.rensaza.common.component;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 交易的公共常量和流水号.
 */
public class TxnConstants {

	private static long serial = 0;

	/**
	 * 取新的交易流水号: 时间(yyyyMMddHHmmss)加6位序号
	 */
	public static synchronized String getFlowNo() {
		serial = (serial + 1) % 1000000;
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%06d", serial);
	}
}
