/*
 * Hands out one connection per thread and pool, caching them in a thread-local map so every access
 * on a thread joins the same transaction. getConnection resolves the pool through
 * ConnectSourceFactory and opens a connection on first use. endTransaction must then run on the
 * same thread to commit or roll back, close and forget all of them.
 */
package cn.rensaza.common.dao.ds;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.dao.ds.source.ConnectSource;
import cn.rensaza.common.dao.ds.source.ConnectSourceFactory;
import cn.rensaza.common.dao.ds.source.DBController;

import java.util.HashMap;
import java.util.Iterator;

/**
 * 交易使用的数据库连接: 同一线程对同一连接池只取一个连接，由交易结束时的endTransaction提交或回滚并关闭.
 */
public class ConnectFactory {

	private static final ConnectFactory instance = new ConnectFactory();

	/** 当前线程已经取得的连接: 连接池名称 -> DBController */
	private static final ThreadLocal connections = new ThreadLocal() {
		protected Object initialValue() {
			return new HashMap();
		}
	};

	public static ConnectFactory getInstance() {
		return instance;
	}

	/**
	 * 取当前交易在连接池dbName上的连接，名称为空时取缺省连接池
	 */
	public DBController getConnection(String dbName) throws TxnException {
		ConnectSource source = ConnectSourceFactory.lookup(dbName);
		HashMap map = (HashMap) connections.get();
		// Keyed by the name the resolved source reports, so names that resolve to one source share
		// one connection.
		DBController conn = (DBController) map.get(source.getDbName());
		if (conn == null) {
			conn = source.getConnection();
			map.put(source.getDbName(), conn);
		}
		return conn;
	}

	public String getDefaultName() {
		return ConnectSourceFactory.getInstance().getDefaultName();
	}

	/**
	 * 结束当前线程的数据库事务: 提交(commit为true)或回滚，然后关闭全部连接
	 */
	public void endTransaction(boolean commit) throws TxnException {
		HashMap map = (HashMap) connections.get();
		TxnException error = null;
		for (Iterator it = map.values().iterator(); it.hasNext();) {
			DBController conn = (DBController) it.next();
			try {
				if (commit) {
					conn.commit();
				} else {
					conn.rollback();
				}
			} catch (TxnException e) {
				// Only the last failure is kept and rethrown, after every connection has been
				// closed in finally.
				error = e;
			} finally {
				conn.close();
			}
		}
		// Cleared even when a commit fails, so the thread's next transaction opens fresh
		// connections.
		map.clear();
		if (error != null) {
			throw error;
		}
	}
}
