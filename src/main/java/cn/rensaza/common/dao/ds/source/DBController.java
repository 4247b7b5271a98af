/*
 * Wraps one JDBC connection for a named pool and turns each SQLException into a logged
 * TxnException via getTxnException. When ThreadMonitor has data for the current thread, every SQL
 * statement is registered there first, and opening and closing are reported too. Query methods
 * move the result set onto the first row to read, through skipRows, so callers read the current
 * row without calling next; the caller owns and closes the statement. Metadata readers cover
 * tables, keys and indexes, while paging SQL, sequences and the database type are left to
 * subclasses.
 */
package cn.rensaza.common.dao.ds.source;

import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.component.trace.RuntimeData;
import cn.rensaza.common.component.trace.RuntimeTaskData;
import cn.rensaza.common.component.trace.ThreadMonitor;
import cn.rensaza.common.dao.meta.TableColumn;
import cn.rensaza.common.dao.meta.TableIndex;
import cn.rensaza.common.dao.meta.TableMetaData;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.apache.log4j.Logger;

/**
 * 一个数据库连接(自动提交关闭): 执行SQL语句，把SQLException转换为TxnException.
 * 查询返回的结果集已经停在第一条要读的记录上，没有记录时抛出SQL000.
 */
public abstract class DBController {

	protected static Logger log = TxnLogger.getLogger(DBController.class.getName());

	protected Connection conn;

	private String dbName;

	private int transactionType = 0;

	/**
	 * Reports the open only when the thread has monitor data; close reports the matching close.
	 */
	public DBController(String dbName, Connection conn) {
		this.dbName = dbName;
		this.conn = conn;
		RuntimeData md = ThreadMonitor.getData();
		if (md != null) {
			md.dbOpen(dbName);
		}
	}

	public String getDbName() {
		return dbName;
	}

	/**
	 * 数据库类型，如hsqldb、oracle
	 */
	public abstract String getDbServer();

	public void setTransactionType(int transactionType) {
		this.transactionType = transactionType;
	}

	public void commit() throws TxnException {
		try {
			conn.commit();
		} catch (SQLException e) {
			throw getTxnException("SQL102:数据库事务错误", "提交数据库[" + dbName + "]的事务时错误", e);
		}
	}

	public void rollback() throws TxnException {
		try {
			conn.rollback();
		} catch (SQLException e) {
			throw getTxnException("SQL102:数据库事务错误", "回滚数据库[" + dbName + "]的事务时错误", e);
		}
	}

	/**
	 * 关闭连接，没有提交的修改被回滚
	 */
	public void close() {
		RuntimeData md = ThreadMonitor.getData();
		try {
			// Rolls back explicitly, so work that was never committed is discarded before the
			// connection closes.
			if (!conn.getAutoCommit()) {
				conn.rollback();
			}
			conn.close();
			if (md != null) {
				md.dbClose(dbName);
			}
		} catch (SQLException e) {
			// Failures are logged and reported but not thrown, so endTransaction can close every
			// connection in its finally block.
			if (md != null) {
				md.dbClose(dbName, e);
			}
			log.error("关闭数据库连接[" + dbName + "]时错误", e);
		}
	}

	/**
	 * 把要执行的SQL语句登记为当前线程的任务
	 */
	private void addTask(String sql) {
		RuntimeData md = ThreadMonitor.getData();
		if (md != null) {
			md.addTask(new RuntimeTaskData("sql", sql, dbName));
		}
	}

	public Statement getStatement(int rsType, int rsConcurrency) throws TxnException {
		try {
			return conn.createStatement(rsType, rsConcurrency);
		} catch (SQLException e) {
			throw getTxnException("SQL105:获取SQL表达式时错误", "创建SQL语句时错误", e);
		}
	}

	public PreparedStatement getPreparedStatement(String sql, int rsType, int rsConcurrency) throws TxnException {
		try {
			return conn.prepareStatement(sql, rsType, rsConcurrency);
		} catch (SQLException e) {
			throw getTxnException("SQL105:获取SQL表达式时错误", "准备SQL语句[" + sql + "]时错误", e);
		}
	}

	public void closeStatement(Statement stmt) {
		try {
			if (stmt != null) {
				stmt.close();
			}
		} catch (SQLException e) {
			log.warn("关闭SQL语句时错误", e);
		}
	}

	public void closeResultSet(ResultSet rs) {
		try {
			if (rs != null) {
				rs.close();
			}
		} catch (SQLException e) {
			log.warn("关闭结果集时错误", e);
		}
	}

	public ResultSet executeSelect(Statement stmt, String sql) throws TxnException {
		// Unpaged read left on the first row; an empty result throws SQL000 rather than returning
		// an empty set.
		return executeRowset(stmt, sql, 1, 0);
	}

	public ResultSet executeSelect(PreparedStatement ps, String sql) throws TxnException {
		addTask(sql);
		try {
			// The caller binds parameters first; the result is left on the first row.
			return skipRows(ps.executeQuery(), 1);
		} catch (SQLException e) {
			throw getTxnException("SQL110:执行查询语句返回的结果集错误", "执行查询语句[" + sql + "]时错误", e);
		}
	}

	public ResultSet executeRowset(Statement stmt, String sql) throws TxnException {
		return executeRowset(stmt, sql, 1, 0);
	}

	/**
	 * 分页查询: pageRow大于0时由数据库类型生成分页语句，结果集停在第startRow条记录上；
	 * pageRow小于等于0时不分页
	 */
	public ResultSet executeRowset(Statement stmt, String sql, int startRow, int pageRow) throws TxnException {
		// Values below 1 count as 1, so startRow 0 starts at the first row.
		if (startRow < 1) {
			startRow = 1;
		}
		if (pageRow > 0) {
			// For example, startRow 21 and pageRow 10 ask for rows 21 to 30; the returned startRow
			// says where to begin in the rewritten result, and with its default of 1 reading
			// starts at the first row returned.
			RowsetStatement page = getPageSqlStmt(sql, startRow, startRow + pageRow - 1);
			sql = page.getSqlStmt();
			startRow = page.getStartRow();
		}
		addTask(sql);
		try {
			// Without paging, skipRows calls next startRow times, so startRow 21 passes 20 rows
			// and stops on the 21st.
			return skipRows(stmt.executeQuery(sql), startRow);
		} catch (SQLException e) {
			throw getTxnException("SQL110:执行查询语句返回的结果集错误", "执行查询语句[" + sql + "]时错误", e);
		}
	}

	/**
	 * 把结果集移到第row条记录(从1开始)，记录不够时关闭结果集并抛出SQL000
	 */
	private ResultSet skipRows(ResultSet rs, int row) throws SQLException, TxnException {
		// Row 1 means one call to next; if the result has fewer rows, it is closed and SQL000 is
		// thrown.
		for (int ii = 0; ii < row; ii++) {
			if (!rs.next()) {
				rs.close();
				throw new TxnDataException("SQL000:没有找到记录", "没有找到记录");
			}
		}
		return rs;
	}

	/**
	 * 第一条记录的第一个字段
	 */
	public String getStringValue(String sql) throws TxnException {
		Statement stmt = getStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
		try {
			// The value is read before the finally closes the statement, which also closes its
			// result set; an empty result throws SQL000 and a SQL NULL returns null.
			return executeSelect(stmt, sql).getString(1);
		} catch (SQLException e) {
			throw getTxnException("SQL119:从记录中取数据时错误", "执行查询语句[" + sql + "]时错误", e);
		} finally {
			closeStatement(stmt);
		}
	}

	public long getLongValue(String sql) throws TxnException {
		String value = getStringValue(sql);
		try {
			// Any runtime failure, including a null from getStringValue or text that is not a
			// long, becomes SQL119.
			return Long.parseLong(value.trim());
		} catch (RuntimeException e) {
			throw new TxnDataException("SQL119:从记录中取数据时错误", "语句[" + sql + "]的结果不是整数：" + value, e);
		}
	}

	/**
	 * 全部记录的第一个字段，没有记录时为空数组
	 */
	public String[] getStrings(String sql) throws TxnException {
		ArrayList list = new ArrayList();
		Statement stmt = getStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
		addTask(sql);
		try {
			// Calls next directly instead of skipRows, so an empty result gives an empty array
			// instead of SQL000; SQL NULLs stay as null entries.
			ResultSet rs = stmt.executeQuery(sql);
			while (rs.next()) {
				list.add(rs.getString(1));
			}
		} catch (SQLException e) {
			throw getTxnException("SQL110:执行查询语句返回的结果集错误", "执行查询语句[" + sql + "]时错误", e);
		} finally {
			closeStatement(stmt);
		}
		return (String[]) list.toArray(new String[list.size()]);
	}

	public int executeUpdate(String sql) throws TxnException {
		Statement stmt = getStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
		addTask(sql);
		try {
			// Returns the driver's affected-row count; the statement is closed in finally either
			// way.
			return stmt.executeUpdate(sql);
		} catch (SQLException e) {
			throw getTxnException("SQL121:修改数据时错误", "执行语句[" + sql + "]时错误", e);
		} finally {
			closeStatement(stmt);
		}
	}

	public int executeUpdate(PreparedStatement ps, String sql) throws TxnException {
		addTask(sql);
		try {
			// The caller binds parameters and closes ps.
			return ps.executeUpdate();
		} catch (SQLException e) {
			throw getTxnException("SQL121:修改数据时错误", "执行语句[" + sql + "]时错误", e);
		}
	}

	/**
	 * 依次执行语句，返回各语句的记录个数
	 */
	public int[] executeBatch(String[] sqls) throws TxnException {
		int[] result = new int[sqls.length];
		for (int ii = 0; ii < sqls.length; ii++) {
			// Stops at the first failing statement; those before it have already run and are not
			// rolled back here.
			result[ii] = executeUpdate(sqls[ii]);
		}
		return result;
	}

	public void executeStatement(String sql) throws TxnException {
		Statement stmt = getStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
		addTask(sql);
		try {
			stmt.execute(sql);
		} catch (SQLException e) {
			throw getTxnException("SQL121:修改数据时错误", "执行语句[" + sql + "]时错误", e);
		} finally {
			closeStatement(stmt);
		}
	}

	/**
	 * 执行以';'分隔的DDL语句并提交，返回执行过的语句
	 */
	public String executeDDL(String script) throws TxnException {
		StringBuffer result = new StringBuffer();
		// Splits on every ';' and skips blank pieces, so "create table t(a int);\n;" runs one
		// statement and returns "create table t(a int);\n".
		String[] sqls = script.split(";");
		for (int ii = 0; ii < sqls.length; ii++) {
			String sql = sqls[ii].trim();
			if (sql.length() != 0) {
				executeStatement(sql);
				result.append(sql).append(";\n");
			}
		}
		// Commits only after every piece has run; a failure throws before reaching the commit.
		commit();
		return result.toString();
	}

	/**
	 * 数据库中的表，名称为"模式.表名"(小写)
	 */
	public String[] getTables(String pattern) throws TxnException {
		ArrayList list = new ArrayList();
		try {
			// A null pattern matches every table, and only TABLE types are listed.
			ResultSet rs = conn.getMetaData().getTables(null, null, pattern == null ? "%" : pattern, new String[] { "TABLE" });
			while (rs.next()) {
				String schema = rs.getString("TABLE_SCHEM");
				String name = rs.getString("TABLE_NAME").toLowerCase();
				// For example, schema PUBLIC and table ORDERS give "public.orders"; with no schema
				// only the lower-case table name is kept.
				list.add(schema == null ? name : schema.toLowerCase() + "." + name);
			}
			rs.close();
		} catch (SQLException e) {
			throw getTxnException("SQL110:执行查询语句返回的结果集错误", "取数据库[" + dbName + "]的表时错误", e);
		}
		return (String[]) list.toArray(new String[list.size()]);
	}

	/**
	 * 表的字段、主键和索引
	 */
	public TableMetaData getTableMetaData(String tableName) throws TxnException {
		TableMetaData meta = new TableMetaData(tableName);
		try {
			DatabaseMetaData md = conn.getMetaData();
			// The resolved name drives the metadata calls, so a table stored in another letter
			// case is still found.
			String name = findTableName(md, tableName);
			ResultSet rs = md.getPrimaryKeys(null, null, name);
			ArrayList keys = new ArrayList();
			while (rs.next()) {
				// PK_NAME from the last key row is kept; the key columns are lower-cased and
				// joined with commas, such as "id,seq".
				meta.setPrimaryKeyName(rs.getString("PK_NAME"));
				keys.add(rs.getString("COLUMN_NAME").toLowerCase());
			}
			rs.close();
			meta.setPrimaryKeyString(String.join(",", keys));

			ArrayList columns = new ArrayList();
			rs = md.getColumns(null, null, name, "%");
			while (rs.next()) {
				String column = rs.getString("COLUMN_NAME").toLowerCase();
				// A column counts as nullable unless the driver reports columnNoNulls, so unknown
				// nullability reads as nullable; the key flag comes from the key list built above,
				// which has to be read first.
				columns.add(new TableColumn(column, getTypeName(rs.getInt("DATA_TYPE"), rs.getString("TYPE_NAME")),
						rs.getInt("COLUMN_SIZE"), rs.getInt("DECIMAL_DIGITS"),
						rs.getInt("NULLABLE") != DatabaseMetaData.columnNoNulls, keys.contains(column)));
			}
			rs.close();
			meta.setColumns((TableColumn[]) columns.toArray(new TableColumn[columns.size()]));

			LinkedHashMap indexes = new LinkedHashMap();
			// With unique and approximate both false, the driver returns all indexes with exact
			// data.
			rs = md.getIndexInfo(null, null, name, false, false);
			while (rs.next()) {
				String index = rs.getString("INDEX_NAME");
				// Rows with no index name, such as table statistics rows, are skipped.
				if (index != null) {
					// An index over several columns arrives as several rows; they are grouped
					// under the original name into one TableIndex, in first-seen order, with
					// columns appended as read.
					TableIndex info = (TableIndex) indexes.get(index);
					if (info == null) {
						info = new TableIndex(index.toLowerCase(), getIndexType(rs.getShort("TYPE")), !rs.getBoolean("NON_UNIQUE"));
						indexes.put(index, info);
					}
					info.addColumn(rs.getString("COLUMN_NAME").toLowerCase());
				}
			}
			rs.close();
			meta.setTableIndexes((TableIndex[]) indexes.values().toArray(new TableIndex[indexes.size()]));
		} catch (SQLException e) {
			throw getTxnException("SQL110:执行查询语句返回的结果集错误", "取表[" + tableName + "]的结构时错误", e);
		}
		// Counts through getStringValue using the name as given, not the resolved one.
		meta.setRows(Long.parseLong(getStringValue("select count(*) from " + tableName).trim()));
		return meta;
	}

	/**
	 * 元数据中的表名: 按原样、大写、小写依次查找
	 */
	private static String findTableName(DatabaseMetaData md, String tableName) throws SQLException {
		// For example, "Orders" is tried as is, then "ORDERS", then "orders"; if none is found the
		// given name comes back unchanged.
		String[] names = { tableName, tableName.toUpperCase(), tableName.toLowerCase() };
		for (int ii = 0; ii < names.length; ii++) {
			ResultSet rs = md.getTables(null, null, names[ii], null);
			boolean found = rs.next();
			rs.close();
			if (found) {
				return names[ii];
			}
		}
		return tableName;
	}

	private static String getIndexType(short type) {
		return type == DatabaseMetaData.tableIndexClustered ? "clustered" : type == DatabaseMetaData.tableIndexHashed ? "hashed" : "other";
	}

	/**
	 * JDBC类型对应的字段类型名称(与表配置的data-type相同)
	 */
	private static String getTypeName(int type, String typeName) {
		switch (type) {
		case Types.TINYINT:
		case Types.SMALLINT:
		case Types.INTEGER:
			return "int";
		case Types.BIGINT:
			return "long";
		case Types.DECIMAL:
		case Types.NUMERIC:
			return "decimal";
		case Types.CHAR:
			return "char";
		case Types.VARCHAR:
			return "varchar";
		case Types.DATE:
			return "date";
		case Types.TIME:
			return "time";
		case Types.TIMESTAMP:
			return "timestamp";
		case Types.BINARY:
		case Types.VARBINARY:
		case Types.LONGVARBINARY:
		case Types.BLOB:
			return "binary";
		default:
			// Types with no case fall back to the driver's own type name in lower case, so a
			// column the driver names CLOB gives "clob".
			return typeName.toLowerCase();
		}
	}

	/**
	 * 序列的下一个值
	 */
	public abstract long getNextValue(String seqName) throws TxnException;

	public String getNextString(String seqName) throws TxnException {
		return String.valueOf(getNextValue(seqName));
	}

	public abstract void createSequence(String seqName) throws TxnException;

	public abstract String[] getSequences() throws TxnException;

	/**
	 * 数据库类型的分页语句，取第startRow到第endRow条记录(从1开始)
	 */
	public abstract RowsetStatement getPageSqlStmt(String sql, int startRow, int endRow);

	/**
	 * 把SQLException转换为TxnException，子类按数据库的错误码区分记录重复等错误
	 */
	public TxnException getTxnException(String errName, String message, SQLException cause) {
		// Logs only the driver message with the pool name; the returned exception keeps the
		// SQLException as its cause.
		log.error(dbName + "==>" + cause.getMessage());
		return new TxnDataException(errName, message, cause);
	}

	/**
	 * 分页语句和执行后结果集中第一条要读的记录(从1开始，缺省为1)
	 */
	public static class RowsetStatement {

		private String sqlStmt = null;

		private int startRow = 1;

		public RowsetStatement(DBController owner) {
		}

		public String getSqlStmt() {
			return sqlStmt;
		}

		public void setSqlStmt(String sqlStmt) {
			this.sqlStmt = sqlStmt;
		}

		public int getStartRow() {
			return startRow;
		}

		public void setStartRow(int startRow) {
			this.startRow = startRow;
		}
	}
}
