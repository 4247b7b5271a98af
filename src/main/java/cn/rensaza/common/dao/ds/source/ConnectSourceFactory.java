/*
 * Abstract registry of connection pools whose single implementation is created on first use,
 * loaded reflectively by class name. Static lookup delegates to that instance's
 * lookupConnectSource, and init and unbind are left to the implementation.
 */
package cn.rensaza.common.dao.ds.source;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 数据库连接池的管理，实现类是插件的cn.rensaza.plugin.dao.datasource.db.ConnectSourceFactory.
 */
public abstract class ConnectSourceFactory {

	public static final String FACTORY_CLASS = "cn.rensaza.plugin.dao.datasource.db.ConnectSourceFactory";

	protected static Logger log = TxnLogger.getLogger(ConnectSourceFactory.class.getName());

	/** 连接池名称 -> 数据源(绑定失败时为null)，重新初始化时保留 */
	protected static Map ds = new HashMap();

	private static ConnectSourceFactory instance = null;

	/** 缺省连接池的名称: 第一个绑定的连接池 */
	protected String defaultName = null;

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized ConnectSourceFactory getInstance() {
		if (instance == null) {
			try {
				// Needs a public no-argument constructor; on any failure instance stays null, so a
				// later call tries again.
				instance = (ConnectSourceFactory) Class.forName(FACTORY_CLASS).newInstance();
			} catch (Exception e) {
				throw new IllegalStateException("不能创建连接池管理类" + FACTORY_CLASS, e);
			}
		}
		return instance;
	}

	/**
	 * 按名称查找连接池，名称为空时取缺省连接池
	 */
	public static ConnectSource lookup(String dbName) throws TxnException {
		return getInstance().lookupConnectSource(dbName);
	}

	public String getDefaultName() {
		return defaultName;
	}

	public abstract void init() throws SQLException;

	protected abstract ConnectSource lookupConnectSource(String dbName) throws TxnException;

	protected abstract void unbind(String dbName) throws SQLException;
}
