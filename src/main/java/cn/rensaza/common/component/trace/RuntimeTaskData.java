/*
 * One task, such as one SQL statement, with its start time taken at construction. RuntimeData
 * links it to a connection by resourceName, and ThreadMonitor reports its taskInfo, or its
 * taskName when the info is null.
 */
package cn.rensaza.common.component.trace;

/**
 * 请求中的一个任务，如执行一条SQL语句.
 */
public class RuntimeTaskData {

	private String taskName;

	private String taskInfo;

	private String resourceName;

	private long startTaskTime = System.currentTimeMillis();

	/**
	 * @param taskInfo 任务的内容，如SQL语句，可以为null
	 * @param resourceName 使用的资源，如数据库连接池名，可以为null
	 */
	public RuntimeTaskData(String taskName, String taskInfo, String resourceName) {
		this.taskName = taskName;
		this.taskInfo = taskInfo;
		this.resourceName = resourceName;
	}

	public String getTaskName() {
		return taskName;
	}

	public String getTaskInfo() {
		return taskInfo;
	}

	public String getResourceName() {
		return resourceName;
	}

	public long getStartTaskTime() {
		return startTaskTime;
	}
}
