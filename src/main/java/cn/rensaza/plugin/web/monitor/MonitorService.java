/*
 * Keeps the latest 256 trace entries and 8 per-session delivery slots, all guarded by lock. start
 * takes one message from MonitorQueue, prints it, appends it to the recent list and copies it into
 * every occupied slot. attach finds or claims a slot for a session. The first call returns a
 * snapshot of the recent list, and later calls drain that session's pending entries. userQueues
 * stays null until init runs, so init must come before the first message or attach.
 */
package cn.rensaza.plugin.web.monitor;

import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.thread.SingleThread;

import java.util.ArrayList;

public class MonitorService extends SingleThread {
	private static final long serialVersionUID = 200511110101002012L;

	private final static int CACHE_LOG_NUMBER = 256;

	private final static int MAX_MONITOR_USER = 8;

	protected final Object lock = new Object();

	private ArrayList logQueue = new ArrayList(CACHE_LOG_NUMBER);

	private UserLogQueue[] userQueues = null;

	private static MonitorService instance = new MonitorService();

	public static MonitorService getInstance() {
		return instance;
	}

	private MonitorService() {
	}

	protected void init() {
		userQueues = new UserLogQueue[MAX_MONITOR_USER];
		for (int ii = 0; ii < MAX_MONITOR_USER; ii++) {
			userQueues[ii] = new UserLogQueue(null);
		}
	}

	protected void start() throws InterruptedException {
		// The message must be a TraceLogData, or the cast throws ClassCastException.
		MonitorData event = MonitorQueue.get();
		TraceLogData data = (TraceLogData) event.getMessage();

		this.addLogQueue(data);

		addUserQueue(data);
	}

	private void addLogQueue(TraceLogData data) {
		System.out.println(data.toString());
		synchronized (this.lock) {
			logQueue.add(data);
			// With 257 entries len is 1, so the oldest entry at index 0 is removed and 256 remain.
			int len = logQueue.size() - CACHE_LOG_NUMBER;
			if (len > 0) {
				for (int ii = 0; ii < len; ii++)
					logQueue.remove(0);
			}
		}
	}

	private void addUserQueue(TraceLogData data) {
		synchronized (this.lock) {
			for (int ii = 0; ii < MAX_MONITOR_USER; ii++) {
				UserLogQueue queue = userQueues[ii];
				if (queue.getSessionId() != null) {
					// release slots whose user has not fetched the queue for a while
					if (queue.getDelayTime() > 10) {
						// addQueue raises delayTime by one per entry, so after 11 unfetched
						// entries the 12th message frees the slot instead of being stored.
						queue.clear();
					} else {
						queue.addQueue(data);
					}
				}
			}
		}
	}

	public ArrayList attach(String sessionId) throws TxnException {
		int emptyId = -1;
		UserLogQueue queue;

		synchronized (this.lock) {
			for (int ii = 0; ii < MAX_MONITOR_USER; ii++) {
				queue = userQueues[ii];
				// emptyId keeps the last free slot seen, and the scan continues so that a slot
				// already held by this session wins over claiming a new one.
				if (queue.getSessionId() == null) {
					emptyId = ii;
				} else if (queue.getSessionId().compareTo(sessionId) == 0) {
					// Hands over the entries collected since the last fetch and resets the count.
					// The result is null if nothing arrived in between.
					return queue.getQueue();
				}
			}

			// All 8 slots are held by other sessions, so the attach fails.
			if (emptyId == -1) {
				throw new TxnDataException("101007:\u6ce8\u518c\u76d1\u63a7\u4fe1\u606f\u65f6\u9519\u8bef",
						"\u76d1\u63a7\u961f\u5217\u5df2\u7ecf\u6ee1\uff0c\u6700\u591a\u652f\u63018\u4e2a\u5e76\u53d1\u7528\u6237");
			}

			queue = userQueues[emptyId];
			queue.setSessionId(sessionId);
			// First attach returns a copy of the recent-log list, taken under the lock.
			return new ArrayList(logQueue);
		}
	}
}
