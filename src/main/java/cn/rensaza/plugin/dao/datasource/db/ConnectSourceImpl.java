/*
 * Abstract base for a database connection source that hands out wrapped, non-auto-commit
 * connections and creates missing tables on demand. init borrows one connection to list existing
 * tables, and setTables stores them as a name-to-schema map. createDaoTableObject builds a
 * TableImpl, then createTable checks that map and runs DDL only for absent tables, including the
 * auth_ and hi_ companions. getConnection takes a raw connection from getDs(), turns auto-commit
 * off and hands it to the subclass to wrap.
 */
package cn.rensaza.plugin.dao.datasource.db;

import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.trace.RuntimeData;
import cn.rensaza.common.component.trace.ThreadMonitor;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.dao.ds.source.ConnectSource;
import cn.rensaza.common.dao.ds.source.DBController;
import cn.rensaza.common.dao.iface.DaoTable;
import cn.rensaza.plugin.dao.datasource.table.TableImpl;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;

/**
 * 连接池的基类
 */
public abstract class ConnectSourceImpl extends ConnectSource {
	/**
	 * Maps bare table name to schema name; createTable treats a missing key as a table that does
	 * not exist yet.
	 */
	protected HashMap tableList = new HashMap();

	/**
	 * 取得连接池中全部表的名字
	 * @param tables
	 */
	protected void setTables(String[] tables) {
		// The map is replaced rather than cleared, so a null array leaves it empty and every table
		// counts as missing.
		tableList = new HashMap();
		String schema = null;
		String tableName = null;
		int ptr;

		if (tables != null) {
			for (int i = 0; i < tables.length; i++) {
				// Only a dot after index 0 splits the name: "crm.user" maps user to crm, while
				// "user" maps user to public; a repeated bare name overwrites the earlier schema.
				ptr = tables[i].indexOf('.');
				if (ptr > 0) {
					schema = tables[i].substring(0, ptr);
					tableName = tables[i].substring(ptr + 1);
				}
				else {
					schema = "public";
					tableName = tables[i];
				}
				tableList.put(tableName, schema);
			}
		}
	}

	public void init() throws TxnException {
		DBController conn = null;
		try {
			conn = getConnection();
			String[] tableNames = conn.getTables(null);
			this.setTables(tableNames);
		}
		catch (Throwable e) {
			log.info("测试数据库[" + this.getDbName() + "]连接错误");
		}
		finally {
			try {
				conn.close();
			}
			catch (Throwable e) {
			}
		}
	}

	public DaoTable createDaoTableObject(DataBus conf) throws TxnException {
		TableImpl table = new TableImpl();
		table.setDbName(this.getDbName());
		// 初始化表对象
		table.init(conf);
		// 如果表不存在，则创建表
		this.createTable(table);
		return table;
	}

	private void createTable(DaoTable table) {
		DBController conn = null;

		// 检测表是不是存在
		try {
			String tableName = table.getTableName();
			// The lookup uses the bare name only, so a table present in any schema counts as
			// existing.
			if (tableList.get(tableName) == null) {
				conn = getConnection();
				String msg = conn.executeDDL(table.getTableStatement());
				log.debug(msg);
			}
			if (table.isCheckFlag()) {
				String checkTable = "auth_" + tableName;
				if (tableList.get(checkTable) == null) {
					// One connection is opened lazily, reused for all three DDL statements and
					// closed once in finally.
					if (conn == null) {
						conn = getConnection();
					}
					String msg = conn.executeDDL(table.getAuthTableStatement());
					log.debug(msg);
				}
			}
			if (table.isBackupFlag()) {
				String backupTable = "hi_" + tableName;
				if (tableList.get(backupTable) == null) {
					if (conn == null) {
						conn = getConnection();
					}
					String msg = conn.executeDDL(table.getBackupTableStatement());
					log.debug(msg);
				}
			}
		}
		catch (Throwable e) {
			// 不需要抛出！！！
			log.warn("创建数据表[" + table.getTableName() + "]时错误", e);
		}
		finally {
			try {
				if (conn != null) {
					conn.close();
				}
			}
			catch (Throwable e) {
			}
		}
	}

	public DBController getConnection() throws TxnException {
		String dbName = this.getDbName();

		if (this.getDs() == null) {
			throw new TxnDataException("SQL101:数据库连接池不存在", "连接池[" + dbName + "]还没有初始化");
		}

		Connection conn = null;
		try {
			conn = this.getDs().getConnection();
		}
		catch (SQLException e) {
			throw new TxnDataException("SQL103:取数据库连接错误", "从连接池[" + dbName + "]取连接错误", e);
		}
		try {
			// Callers then control commit and rollback through the wrapper; if this step fails,
			// the raw connection is closed before the error is thrown.
			conn.setAutoCommit(false);
		}
		catch (SQLException e) {
			try {
				conn.close();
			}
			catch (Throwable e1) {
				log.error("关闭数据库连接[" + dbName + "]时错误", e1);
			}
			throw new TxnDataException("SQL102:数据库事务错误", "连接池[" + dbName + "]初始化事务时错误", e);
		}
		try {
			// 包装一下连接
			DBController dbConn = this.getConnection(dbName, conn);
			dbConn.setTransactionType(this.getTransactionType());
			return dbConn;
		}
		catch (Throwable e1) {
			// If wrapping fails, the raw connection is closed and the thread's runtime data, when
			// present, records the close or its failure.
			RuntimeData md = ThreadMonitor.getData();
			try {
				conn.close();
				if (md != null) {
					md.dbClose(dbName);
				}
			}
			catch (Throwable e) {
				if (md != null) {
					md.dbClose(dbName, e);
				}
				log.error("关闭数据库连接[" + dbName + "]时错误", e);
			}
			throw new TxnDataException("SQL103:取数据库连接错误", "创建数据库[" + dbName + "]连接时错误", e1);
		}
	}

	protected abstract DBController getConnection(String dbName, Connection conn) throws TxnException;
}
