/*
 * A DataSource without pooling: the constructor loads and registers the named JDBC driver, and
 * each getConnection call opens a new connection through DriverManager with the stored URL and
 * credentials. The log writer and login timeout methods store nothing, and unwrap returns this
 * object only when it is an instance of the requested type.
 */
package cn.rensaza.plugin.dao.datasource.db.pool;

import cn.rensaza.common.component.logger.TxnLogger;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.apache.log4j.Logger;

/**
 * 不带连接池的数据库连接类
 */
public class JdbcSource implements DataSource {
	private static Logger log = TxnLogger.getLogger(JdbcSource.class.getName());
	private String driverName = null;
	private String url = null;
	private String username = null;
	private String password = null;

	public JdbcSource(String driverName, String dbUrl, String username, String password) throws SQLException {
		this.driverName = driverName;
		this.url = dbUrl;
		this.username = username;
		this.password = password;
		// The fields are already assigned at this point; a null or empty driver name is rejected
		// before any class loading.
		if (driverName == null || driverName.length() == 0) {
			throw new SQLException("没有配置JDBC连接的驱动程序");
		}
		else {
			try {
				// Any failure loading, instantiating or registering the driver is logged and
				// rethrown as a SQLException that carries only the message.
				Class clazz = Class.forName(driverName);
				Driver driver = (Driver) clazz.newInstance();
				DriverManager.registerDriver(driver);
			}
			catch (Exception e) {
				log.error("初始化JDBC连接[" + driverName + "]的驱动程序时错误", e);
				throw new SQLException("初始化JDBC连接[" + driverName + "]的驱动程序时错误");
			}
		}
	}

	/**
	 * @return Returns the driverName.
	 */
	public String getDriverName() {
		return driverName;
	}

	/**
	 * @param driverName
	 * The driverName to set.
	 */
	public void setDriverName(String driverName) {
		this.driverName = driverName;
	}

	/**
	 * @return Returns the url.
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * @param url
	 * The url to set.
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * @return Returns the password.
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * @param password
	 * The password to set.
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * @return Returns the username.
	 */
	public String getUsername() {
		return username;
	}

	/**
	 * @param username
	 * The username to set.
	 */
	public void setUsername(String username) {
		this.username = username;
	}

	public Connection getConnection() throws SQLException {
		// A new connection is opened on every call; nothing is cached or reused here.
		return DriverManager.getConnection(this.url, this.username, this.password);
	}

	public java.sql.Connection getConnection(String user, String pwd) throws SQLException {
		// The same URL is used, but with the given credentials instead of the stored ones.
		return DriverManager.getConnection(this.url, user, pwd);
	}

	public PrintWriter getLogWriter() throws SQLException {
		return null;
	}

	public void setLogWriter(PrintWriter out) throws SQLException {
	}

	public void setLoginTimeout(int seconds) throws SQLException {
	}

	public int getLoginTimeout() throws SQLException {
		// This always reports 0 and setLoginTimeout ignores its argument, so DriverManager's own
		// timeout settings apply.
		return 0;
	}

	public java.util.logging.Logger getParentLogger() throws java.sql.SQLFeatureNotSupportedException {
		throw new java.sql.SQLFeatureNotSupportedException();
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		if (iface.isInstance(this)) {
			return iface.cast(this);
		}
		throw new SQLException("不是" + iface.getName() + "的包装类");
	}

	public boolean isWrapperFor(Class<?> iface) {
		return iface.isInstance(this);
	}
}
