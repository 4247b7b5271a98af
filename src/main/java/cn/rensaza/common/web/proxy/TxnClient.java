/*
 * Ends the database transaction held by ConnectFactory through one shared instance: release()
 * commits and release(false) rolls back. A TxnException is logged, not thrown, so the caller goes
 * on without knowing whether the end failed.
 */
package cn.rensaza.common.web.proxy;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.dao.ds.ConnectFactory;

import org.apache.log4j.Logger;

/**
 * 结束请求的数据库操作: 提交(或回滚)并关闭请求打开的连接.
 */
public class TxnClient {

	protected static Logger log = TxnLogger.getLogger(TxnClient.class.getName());

	private static final TxnClient instance = new TxnClient();

	public static TxnClient getInstance() {
		return instance;
	}

	/**
	 * 提交并关闭连接
	 */
	public void release() {
		release(true);
	}

	/**
	 * commit为false时回滚
	 */
	public void release(boolean commit) {
		try {
			ConnectFactory.getInstance().endTransaction(commit);
		} catch (TxnException e) {
			log.error("结束数据库事务时错误", e);
		}
	}
}
