package cn.rensaza.common.component.trace;

import cn.rensaza.common.component.concurrent.ConcurrentHashMap;

/**
 * 线程(请求)的运行监控: 请求的起点startMonitor，结束时stopMonitor；运行中的请求在线程池中，以线程编号为键.
 */
public class ThreadMonitor {

	private static final ThreadMonitor instance = new ThreadMonitor();

	private static final ThreadLocal data = new ThreadLocal();

	private ConcurrentHashMap threadPool = new ConcurrentHashMap();

	public static ThreadMonitor getInstance() {
		return instance;
	}

	/**
	 * 运行中的请求: 线程编号 -> RuntimeData
	 */
	public ConcurrentHashMap getThreadPool() {
		return threadPool;
	}

	/**
	 * 当前线程的运行数据，线程没有受监控时为null
	 */
	public static RuntimeData getData() {
		return (RuntimeData) data.get();
	}

	/**
	 * 开始监控当前线程
	 *
	 * @param type 请求的类型，如jsp、freeze、txn
	 */
	public static void startMonitor(String type) {
		RuntimeData runtime = new RuntimeData(type);
		data.set(runtime);
		instance.threadPool.put(runtime.getThreadId(), runtime);
	}

	/**
	 * 结束监控当前线程
	 */
	public static void stopMonitor() {
		RuntimeData runtime = getData();
		if (runtime != null) {
			instance.threadPool.remove(runtime.getThreadId());
			data.remove();
		}
	}
}
