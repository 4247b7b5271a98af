package cn.rensaza.common.component.trace;

/**
 * 线程(请求)的运行监控: 每个受监控的线程有自己的运行数据.
 */
public class ThreadMonitor {

	private static final ThreadLocal data = new ThreadLocal();

	/**
	 * 当前线程的运行数据，线程没有受监控时为null
	 */
	public static RuntimeData getData() {
		return (RuntimeData) data.get();
	}
}
