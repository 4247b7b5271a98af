/*
 * Pluggable trace-log sink. The implementation class comes from the trace-log-queue setting and is
 * created once, on first use; without that setting no trace log is written. addTraceLog is the
 * entry point, and errors inside it are logged rather than passed to the request.
 */
package cn.rensaza.common.web.console.trace;

import cn.rensaza.common.component.Config;
import cn.rensaza.common.component.classloader.TxnClassFactory;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.web.config.ActionDefine;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

/**
 * 交易的监控日志队列，类名取自配置项trace-log-queue，没有配置时不登记.
 */
public abstract class TraceLogQueue {

	protected static Logger log = TxnLogger.getLogger(TraceLogQueue.class.getName());

	private static TraceLogQueue queue = null;

	/**
	 * Set to true before loading, so a failed load is not retried and queue stays null.
	 */
	private static boolean loaded = false;

	/**
	 * 登记执行完的交易，错误只记录日志
	 */
	public static void addTraceLog(ActionDefine action, HttpServletRequest request) {
		try {
			TraceLogQueue instance = getQueue();
			if (instance != null && action != null) {
				instance.addTraceLogData(action, request);
			}
		} catch (Throwable e) {
			log.error("登记交易[" + action.getTxnCode() + "]的监控日志时错误", e);
		}
	}

	/**
	 * synchronized so that concurrent first calls create the queue only once.
	 */
	private static synchronized TraceLogQueue getQueue() throws TxnException {
		if (!loaded) {
			loaded = true;
			String className = Config.getInstance().getValue("trace-log-queue");
			if (className != null) {
				queue = (TraceLogQueue) TxnClassFactory.getInstance().getObject(null, className);
			}
		}
		return queue;
	}

	protected abstract void addTraceLogData(ActionDefine action, HttpServletRequest request);
}
