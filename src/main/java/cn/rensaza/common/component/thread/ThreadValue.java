/*
 * Per-thread holder for the current request's flow number. ThreadMonitor.startMonitor sets it, and
 * any code on the same thread can read it.
 */
package cn.rensaza.common.component.thread;

/**
 * 当前线程(请求)的值: 交易流水号.
 */
public class ThreadValue {

	private static final ThreadLocal flowNo = new ThreadLocal();

	/** 当前请求的流水号，没有设置时为null */
	public static String getFlowNo() {
		return (String) flowNo.get();
	}

	public static void setFlowNo(String value) {
		flowNo.set(value);
	}
}
