/*
 * Describes one connection pool: its name, database type, value-generator class, transaction type
 * and DataSource, held through plain accessors. Subclasses for each database type supply new
 * connections, table objects built from table configuration, and the column clause of CREATE TABLE
 * statements.
 */
package cn.rensaza.common.dao.ds.source;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.dao.iface.DaoTable;

import javax.sql.DataSource;

import org.apache.log4j.Logger;

/**
 * 一个数据库连接池: 名称、数据库类型、数据源，按数据库类型生成连接和建表语句.
 */
public abstract class ConnectSource {

	/**
	 * Protected and static, so all subclasses log through this one logger.
	 */
	protected static Logger log = TxnLogger.getLogger(ConnectSource.class.getName());

	private String dbName = null;

	private String dbServer = null;

	/** 生成字段值的类(GenerateValue的子类) */
	private String valueClass = null;

	/**
	 * Stays 0 until set; its codes are not interpreted in this class.
	 */
	private int transactionType = 0;

	/**
	 * Null until setDs is called.
	 */
	private DataSource ds = null;

	public String getDbName() {
		return dbName;
	}

	public void setDbName(String dbName) {
		this.dbName = dbName;
	}

	public String getDbServer() {
		return dbServer;
	}

	public void setDbServer(String dbServer) {
		this.dbServer = dbServer;
	}

	public String getValueClass() {
		return valueClass;
	}

	public void setValueClass(String valueClass) {
		this.valueClass = valueClass;
	}

	public int getTransactionType() {
		return transactionType;
	}

	public void setTransactionType(int transactionType) {
		this.transactionType = transactionType;
	}

	public DataSource getDs() {
		return ds;
	}

	public void setDs(DataSource ds) {
		this.ds = ds;
	}

	/**
	 * Hook for subclasses; it does nothing here.
	 */
	public void init() throws TxnException {
	}

	/**
	 * 取一个新的数据库连接(自动提交关闭)
	 */
	public abstract DBController getConnection() throws TxnException;

	/**
	 * 由表的配置生成表对象，表不存在时创建
	 */
	public abstract DaoTable createDaoTableObject(DataBus conf) throws TxnException;

	/**
	 * 生成建表语句中的一个字段，如"    name  varchar(20) not null"
	 */
	public abstract String getColumnStmt(String columnName, int dataType, int length, int fractionLength, boolean notNull);
}
