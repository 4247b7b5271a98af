/*
 * Monitoring record for one request thread, created by ThreadMonitor.startMonitor and filled in as
 * the request runs. The descriptive fields have plain setters, while the connection list and
 * lastTask change under the object lock. dbOpen appends an open connection, dbClose marks one
 * closed or failed, and addTask attaches each new task to the newest open connection of the same
 * pool.
 */
package cn.rensaza.common.component.trace;

import java.util.ArrayList;

/**
 * 一个受监控的线程(请求)的运行数据: 请求、交易、用户、开始时间、最后的任务、使用的数据库连接和错误.
 */
public class RuntimeData {

	/** 连接的状态: 打开 */
	public static final String STAT_OPEN = "连接";

	/** 连接的状态: 已关闭 */
	public static final String STAT_CLOSED = "关闭";

	/** 连接的状态: 关闭时错误 */
	public static final String STAT_ERROR = "错误";

	/**
	 * Taken from the constructing thread; a thread named worker with id 42 gives "worker-42". It
	 * is the key in ThreadMonitor's pool, so the object must be built on the thread it describes.
	 */
	private String threadId = Thread.currentThread().getName() + "-" + Thread.currentThread().getId();

	private String type;

	private long startTime = System.currentTimeMillis();

	private String action = null;

	private String txnCode = null;

	private String txnName = null;

	private String userName = null;

	private String errCode = null;

	private String errDesc = null;

	private RuntimeTaskData lastTask = null;

	private ArrayList connections = new ArrayList();

	public RuntimeData(String type) {
		this.type = type;
	}

	public String getThreadId() {
		return threadId;
	}

	/**
	 * 请求的类型，如jsp、freeze、txn
	 */
	public String getType() {
		return type;
	}

	public long getStartTime() {
		return startTime;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getTxnCode() {
		return txnCode;
	}

	public String getTxnName() {
		return txnName;
	}

	public void setTxn(String txnCode, String txnName) {
		this.txnCode = txnCode;
		this.txnName = txnName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getErrCode() {
		return errCode;
	}

	public String getErrDesc() {
		return errDesc;
	}

	public void setError(String errCode, String errDesc) {
		this.errCode = errCode;
		this.errDesc = errDesc;
	}

	/**
	 * 最后的任务，没有时为null
	 */
	public RuntimeTaskData getLastTask() {
		return lastTask;
	}

	/**
	 * 登记开始的任务，也是该资源(数据库连接池)上打开的连接的最后任务
	 */
	public synchronized void addTask(RuntimeTaskData task) {
		lastTask = task;
		// Searches from the end, so the most recently opened connection of that pool gets the
		// task. If no matching connection is open, or the task has no resource name, only lastTask
		// changes.
		for (int ii = connections.size() - 1; ii >= 0; ii--) {
			ConnectionRuntimeData conn = (ConnectionRuntimeData) connections.get(ii);
			if (conn.getDbName().equals(task.getResourceName()) && STAT_OPEN.equals(conn.getStat())) {
				conn.setLastTask(task);
				return;
			}
		}
	}

	/**
	 * 登记的连接个数
	 */
	public synchronized int getSize() {
		return connections.size();
	}

	/**
	 * 登记的连接，有效的是前getSize()个
	 */
	public synchronized ConnectionRuntimeData[] getConnections() {
		// Returns a new array of every registered connection, closed ones included, taken under
		// the lock.
		return (ConnectionRuntimeData[]) connections.toArray(new ConnectionRuntimeData[connections.size()]);
	}

	/**
	 * 登记打开的数据库连接
	 */
	public synchronized void dbOpen(String dbName) {
		connections.add(new ConnectionRuntimeData(dbName));
	}

	/**
	 * 登记关闭的数据库连接
	 */
	public void dbClose(String dbName) {
		setStat(dbName, STAT_CLOSED);
	}

	/**
	 * 登记关闭时出错的数据库连接
	 */
	public void dbClose(String dbName, Throwable e) {
		setStat(dbName, STAT_ERROR);
	}

	private synchronized void setStat(String dbName, String stat) {
		// Scans from the oldest entry and changes the first still-open connection of that pool.
		// With two open connections to one pool, a close marks the earlier one, and closed entries
		// stay in the list.
		for (int ii = 0; ii < connections.size(); ii++) {
			ConnectionRuntimeData conn = (ConnectionRuntimeData) connections.get(ii);
			if (conn.getDbName().equals(dbName) && STAT_OPEN.equals(conn.getStat())) {
				conn.setStat(stat);
				return;
			}
		}
	}
}
