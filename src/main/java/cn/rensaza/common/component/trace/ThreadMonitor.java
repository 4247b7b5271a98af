/*
 * Tracks requests per thread. startMonitor creates a RuntimeData, gives the thread a new flow
 * number and registers the record in a ThreadLocal and in a shared map keyed by thread id;
 * stopMonitor removes both and measures the elapsed time. Requests slower than the trace-warn-time
 * setting are logged at warn level and appended as a table row to an HTML file under
 * $resource/trace. Both calls must run on the same thread, because stopMonitor finds the record
 * only through the ThreadLocal.
 */
package cn.rensaza.common.component.trace;

import cn.rensaza.common.component.Config;
import cn.rensaza.common.component.TxnConstants;
import cn.rensaza.common.component.concurrent.ConcurrentHashMap;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.component.thread.ThreadValue;
import cn.rensaza.common.component.util.FileUtil;
import cn.rensaza.common.component.xml.XmlUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * 线程(请求)的运行监控: 请求的起点startMonitor，结束时stopMonitor；运行中的请求在线程池中，以线程编号为键.
 * 运行时间超过配置项trace-warn-time(毫秒，缺省3000)的请求写入警告日志$resource/trace/log.warn.html.
 */
public class ThreadMonitor {

	protected static Logger log = TxnLogger.getLogger(ThreadMonitor.class.getName());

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
		ThreadValue.setFlowNo(TxnConstants.getFlowNo());
		data.set(runtime);
		// A second startMonitor on the same thread replaces both the ThreadLocal value and the map
		// entry, since the thread id key stays the same.
		instance.threadPool.put(runtime.getThreadId(), runtime);
	}

	/**
	 * 结束监控当前线程
	 */
	public static void stopMonitor() {
		RuntimeData runtime = getData();
		if (runtime != null) {
			instance.threadPool.remove(runtime.getThreadId());
			// Clearing the ThreadLocal keeps a pooled thread from carrying this record into its
			// next request.
			data.remove();
			long time = System.currentTimeMillis() - runtime.getStartTime();
			String warnTime = Config.getInstance().getValue("trace-warn-time");
			// With no setting, a request running 3500 ms is over the 3000 ms default and gets
			// written; one at exactly 3000 ms does not.
			if (time > (warnTime == null ? 3000 : Long.parseLong(warnTime.trim()))) {
				writeWarnLog(runtime, time);
			}
		}
	}

	/**
	 * 在警告日志中增加一行: 时间、线程、请求、交易代码和名称、用户、运行时间(毫秒)、最后的任务
	 */
	private static synchronized void writeWarnLog(RuntimeData runtime, long time) {
		// The class lock serializes writers, so rows from requests that end together do not mix in
		// the file.
		RuntimeTaskData task = runtime.getLastTask();
		// The last column prefers the task's detail, such as its SQL text, and falls back to its
		// name.
		String[] values = { new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(runtime.getStartTime())),
				runtime.getThreadId(), runtime.getAction(), runtime.getTxnCode(), runtime.getTxnName(), runtime.getUserName(),
				String.valueOf(time), task == null ? null : task.getTaskInfo() != null ? task.getTaskInfo() : task.getTaskName() };
		StringBuffer row = new StringBuffer("<tr>");
		for (int ii = 0; ii < values.length; ii++) {
			// Null values become empty cells and the rest is HTML-escaped, so a condition a<b is
			// stored as a&lt;b.
			row.append("<td>").append(values[ii] == null ? "" : XmlUtil.filter(values[ii])).append("</td>");
		}
		log.warn("运行时间过长的请求: " + row);
		String path = FileUtil.getFullName("$resource/trace");
		// If the trace directory cannot be resolved or created, only the log line is written.
		if (path == null) {
			return;
		}
		File file = new File(path, "log.warn.html");
		try {
			OutputStream out = new FileOutputStream(file, true);
			try {
				// The stream was opened in append mode, which creates a missing file, so a zero
				// length means a new file that still needs the page head and column headers.
				if (file.length() == 0) {
					out.write(("<html><head><meta charset=\"UTF-8\"><title>trace warn</title></head><body><table border=\"1\">\n"
							+ "<tr><th>start</th><th>thread</th><th>action</th><th>txn-code</th><th>txn-name</th><th>user</th>"
							+ "<th>time(ms)</th><th>last task</th></tr>\n").getBytes("UTF-8"));
				}
				out.write(row.append("</tr>\n").toString().getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			log.error("写警告日志[" + file + "]时错误", e);
		}
	}
}
