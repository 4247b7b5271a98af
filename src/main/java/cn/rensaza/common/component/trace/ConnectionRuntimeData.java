/*
 * One database connection within a monitored request: the pool name, a status that starts as open,
 * the opening time, and the last task run on it, which RuntimeData updates.
 */
package cn.rensaza.common.component.trace;

/**
 * 线程使用的一个数据库连接.
 */
public class ConnectionRuntimeData {

	private String dbName;

	private String stat = RuntimeData.STAT_OPEN;

	private long startTime = System.currentTimeMillis();

	private RuntimeTaskData lastTask = null;

	public ConnectionRuntimeData(String dbName) {
		this.dbName = dbName;
	}

	public String getDbName() {
		return dbName;
	}

	public String getStat() {
		return stat;
	}

	public void setStat(String stat) {
		this.stat = stat;
	}

	public long getStartTime() {
		return startTime;
	}

	/**
	 * 连接上最后的任务，没有时为null
	 */
	public RuntimeTaskData getLastTask() {
		return lastTask;
	}

	public void setLastTask(RuntimeTaskData lastTask) {
		this.lastTask = lastTask;
	}
}
