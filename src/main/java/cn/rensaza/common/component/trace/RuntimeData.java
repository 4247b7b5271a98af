package cn.rensaza.common.component.trace;

import java.util.ArrayList;

/**
 * 一个受监控的线程(请求)的运行数据: 使用的数据库连接.
 */
public class RuntimeData {

	/** 连接的状态: 打开 */
	public static final String STAT_OPEN = "连接";

	/** 连接的状态: 已关闭 */
	public static final String STAT_CLOSED = "关闭";

	/** 连接的状态: 关闭时错误 */
	public static final String STAT_ERROR = "错误";

	private ArrayList connections = new ArrayList();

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
		for (int ii = 0; ii < connections.size(); ii++) {
			ConnectionRuntimeData conn = (ConnectionRuntimeData) connections.get(ii);
			if (conn.getDbName().equals(dbName) && STAT_OPEN.equals(conn.getStat())) {
				conn.setStat(stat);
				return;
			}
		}
	}
}
