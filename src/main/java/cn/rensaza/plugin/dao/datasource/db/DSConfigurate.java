/*
 * Copies the settings of one connection pool out of a DataBus record when constructed. The getters
 * then only return those copies, and nothing changes them afterwards.
 */
package cn.rensaza.plugin.dao.datasource.db;

import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.DataBus;

/**
 * 一个数据库连接池的配置，来自jdbc.xml的一条database记录: name、db-type(jdbc或datasource，缺省为jdbc)、
 * db-server(hsqldb、mysql、oracle、db2、sqlserver、sybase、access、other，缺省为other)、driver、url、username、
 * password、jndi-name(缺省为name)、value-class、transaction-type(1为分布式事务，缺省为0).
 */
public class DSConfigurate {

	private String dbName;

	private String dbType;

	private String dbServer;

	private String dbDriver;

	private String dbUrl;

	private String username;

	private String password;

	private String jndiName;

	private String valueClass;

	private int transactionType = 0;

	/**
	 * The name is required. db-server falls back only when it is missing, so an empty value stays
	 * empty, and every other key is kept as read, null included.
	 */
	public DSConfigurate(DataBus conf) throws TxnException {
		dbName = conf.getValue("name");
		// An empty name is rejected like a missing one, before any other key is read.
		if (dbName == null || dbName.length() == 0) {
			throw new TxnDataException("SQL101:数据库连接池不存在", "数据库连接的配置没有名称");
		}
		dbType = conf.getValue("db-type");
		dbServer = conf.getValue("db-server") == null ? "other" : conf.getValue("db-server");
		dbDriver = conf.getValue("driver");
		dbUrl = conf.getValue("url");
		username = conf.getValue("username");
		password = conf.getValue("password");
		jndiName = conf.getValue("jndi-name");
		valueClass = conf.getValue("value-class");
		try {
			String type = conf.getValue("transaction-type");
			// The value is trimmed before parsing, so " 1 " gives 1; text such as "x" throws a
			// TxnDataException carrying the NumberFormatException.
			transactionType = type == null ? 0 : Integer.parseInt(type.trim());
		} catch (NumberFormatException e) {
			throw new TxnDataException("SQL101:数据库连接池不存在", "连接池[" + dbName + "]的transaction-type不是整数", e);
		}
	}

	public String getDbName() {
		return dbName;
	}

	public String getDbType() {
		return dbType;
	}

	public String getDbServer() {
		return dbServer;
	}

	public String getDbDriver() {
		return dbDriver;
	}

	public String getDbUrl() {
		return dbUrl;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public String getJndiName() {
		return jndiName;
	}

	public String getValueClass() {
		return valueClass;
	}

	public int getTransactionType() {
		return transactionType;
	}
}
