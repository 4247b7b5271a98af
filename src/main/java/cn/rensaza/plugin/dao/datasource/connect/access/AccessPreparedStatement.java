/*
 * Wraps a PreparedStatement that the given Connection prepares at construction, and forwards each
 * JDBC call to it with the same arguments. Results, update counts and exceptions come back from
 * the inner statement unchanged, so behaviour is that of the driver's statement. The wrapper holds
 * no state of its own beyond that one reference.
 */
package cn.rensaza.plugin.dao.datasource.connect.access;

import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * Access数据库的预备语句: 每个调用交给连接生成的预备语句.
 */
public class AccessPreparedStatement implements PreparedStatement {

	/**
	 * Assigned once in the constructor and never replaced; every method reads it, so closing it
	 * ends the use of this wrapper too.
	 */
	private PreparedStatement stmt;

	/**
	 * The SQL is handed to conn.prepareStatement once, here; if that throws, the SQLException
	 * leaves the constructor and no wrapper is made.
	 */
	public AccessPreparedStatement(Connection conn, String sql) throws SQLException {
		stmt = conn.prepareStatement(sql);
	}

	/**
	 * Adds the current parameter values as one batch entry: call the setters first, then addBatch,
	 * once per row.
	 */
	public void addBatch() throws SQLException {
		stmt.addBatch();
	}

	/**
	 * Forwarded as is, although JDBC has a PreparedStatement throw SQLException for this plain-SQL
	 * form.
	 */
	public void addBatch(String p0) throws SQLException {
		stmt.addBatch(p0);
	}

	public void cancel() throws SQLException {
		stmt.cancel();
	}

	public void clearBatch() throws SQLException {
		stmt.clearBatch();
	}

	/**
	 * Drops every parameter value set so far; otherwise values stay in force between executions.
	 */
	public void clearParameters() throws SQLException {
		stmt.clearParameters();
	}

	public void clearWarnings() throws SQLException {
		stmt.clearWarnings();
	}

	public void closeOnCompletion() throws SQLException {
		stmt.closeOnCompletion();
	}

	/**
	 * Closes the inner statement, which under JDBC also closes any open ResultSet it produced.
	 */
	public void close() throws SQLException {
		stmt.close();
	}

	/**
	 * Returns one update count per batch entry, in addBatch order; for example, three added rows
	 * give an array of length 3.
	 */
	public int[] executeBatch() throws SQLException {
		return stmt.executeBatch();
	}

	/**
	 * Runs the SQL given to the constructor with the parameters currently set.
	 */
	public ResultSet executeQuery() throws SQLException {
		return stmt.executeQuery();
	}

	/**
	 * The string-taking execute, executeQuery and executeUpdate forms go to the inner statement
	 * unchanged; under JDBC a PreparedStatement rejects them with SQLException.
	 */
	public ResultSet executeQuery(String p0) throws SQLException {
		return stmt.executeQuery(p0);
	}

	/**
	 * Returns the row count for INSERT, UPDATE or DELETE, or zero for SQL that returns nothing.
	 */
	public int executeUpdate() throws SQLException {
		return stmt.executeUpdate();
	}

	public int executeUpdate(String p0, int[] p1) throws SQLException {
		return stmt.executeUpdate(p0, p1);
	}

	public int executeUpdate(String p0, String[] p1) throws SQLException {
		return stmt.executeUpdate(p0, p1);
	}

	public int executeUpdate(String p0, int p1) throws SQLException {
		return stmt.executeUpdate(p0, p1);
	}

	public int executeUpdate(String p0) throws SQLException {
		return stmt.executeUpdate(p0);
	}

	/**
	 * True means the first result is a ResultSet, read with getResultSet; false means it is read
	 * with getUpdateCount.
	 */
	public boolean execute() throws SQLException {
		return stmt.execute();
	}

	public boolean execute(String p0, int[] p1) throws SQLException {
		return stmt.execute(p0, p1);
	}

	public boolean execute(String p0, String[] p1) throws SQLException {
		return stmt.execute(p0, p1);
	}

	public boolean execute(String p0, int p1) throws SQLException {
		return stmt.execute(p0, p1);
	}

	public boolean execute(String p0) throws SQLException {
		return stmt.execute(p0);
	}

	/**
	 * Returns the inner statement's connection, which is the one passed to the constructor.
	 */
	public Connection getConnection() throws SQLException {
		return stmt.getConnection();
	}

	public int getFetchDirection() throws SQLException {
		return stmt.getFetchDirection();
	}

	public int getFetchSize() throws SQLException {
		return stmt.getFetchSize();
	}

	/**
	 * The constructor prepares with plain prepareStatement(sql), without a generated-keys flag, so
	 * what comes back here depends on the driver.
	 */
	public ResultSet getGeneratedKeys() throws SQLException {
		return stmt.getGeneratedKeys();
	}

	public int getMaxFieldSize() throws SQLException {
		return stmt.getMaxFieldSize();
	}

	public int getMaxRows() throws SQLException {
		return stmt.getMaxRows();
	}

	public ResultSetMetaData getMetaData() throws SQLException {
		return stmt.getMetaData();
	}

	public boolean getMoreResults() throws SQLException {
		return stmt.getMoreResults();
	}

	public boolean getMoreResults(int p0) throws SQLException {
		return stmt.getMoreResults(p0);
	}

	public ParameterMetaData getParameterMetaData() throws SQLException {
		return stmt.getParameterMetaData();
	}

	public int getQueryTimeout() throws SQLException {
		return stmt.getQueryTimeout();
	}

	public int getResultSetConcurrency() throws SQLException {
		return stmt.getResultSetConcurrency();
	}

	public int getResultSetHoldability() throws SQLException {
		return stmt.getResultSetHoldability();
	}

	public int getResultSetType() throws SQLException {
		return stmt.getResultSetType();
	}

	public ResultSet getResultSet() throws SQLException {
		return stmt.getResultSet();
	}

	public int getUpdateCount() throws SQLException {
		return stmt.getUpdateCount();
	}

	public SQLWarning getWarnings() throws SQLException {
		return stmt.getWarnings();
	}

	public boolean isCloseOnCompletion() throws SQLException {
		return stmt.isCloseOnCompletion();
	}

	public boolean isClosed() throws SQLException {
		return stmt.isClosed();
	}

	public boolean isPoolable() throws SQLException {
		return stmt.isPoolable();
	}

	/**
	 * Both this check and unwrap are answered by the inner statement, so they test its classes,
	 * not this wrapper's.
	 */
	public boolean isWrapperFor(Class p0) throws SQLException {
		return stmt.isWrapperFor(p0);
	}

	/**
	 * Parameter indexes follow JDBC and start at 1; each setter is forwarded without range checks,
	 * so a bad index fails in the driver.
	 */
	public void setArray(int p0, Array p1) throws SQLException {
		stmt.setArray(p0, p1);
	}

	/**
	 * The int-length, long-length and no-length forms are three separate driver calls, and the
	 * driver, not this class, reads the stream.
	 */
	public void setAsciiStream(int p0, java.io.InputStream p1, int p2) throws SQLException {
		stmt.setAsciiStream(p0, p1, p2);
	}

	public void setAsciiStream(int p0, java.io.InputStream p1, long p2) throws SQLException {
		stmt.setAsciiStream(p0, p1, p2);
	}

	public void setAsciiStream(int p0, java.io.InputStream p1) throws SQLException {
		stmt.setAsciiStream(p0, p1);
	}

	public void setBigDecimal(int p0, java.math.BigDecimal p1) throws SQLException {
		stmt.setBigDecimal(p0, p1);
	}

	public void setBinaryStream(int p0, java.io.InputStream p1, int p2) throws SQLException {
		stmt.setBinaryStream(p0, p1, p2);
	}

	public void setBinaryStream(int p0, java.io.InputStream p1, long p2) throws SQLException {
		stmt.setBinaryStream(p0, p1, p2);
	}

	public void setBinaryStream(int p0, java.io.InputStream p1) throws SQLException {
		stmt.setBinaryStream(p0, p1);
	}

	public void setBlob(int p0, java.io.InputStream p1, long p2) throws SQLException {
		stmt.setBlob(p0, p1, p2);
	}

	public void setBlob(int p0, java.io.InputStream p1) throws SQLException {
		stmt.setBlob(p0, p1);
	}

	public void setBlob(int p0, Blob p1) throws SQLException {
		stmt.setBlob(p0, p1);
	}

	public void setBoolean(int p0, boolean p1) throws SQLException {
		stmt.setBoolean(p0, p1);
	}

	public void setByte(int p0, byte p1) throws SQLException {
		stmt.setByte(p0, p1);
	}

	public void setBytes(int p0, byte[] p1) throws SQLException {
		stmt.setBytes(p0, p1);
	}

	public void setCharacterStream(int p0, java.io.Reader p1, int p2) throws SQLException {
		stmt.setCharacterStream(p0, p1, p2);
	}

	public void setCharacterStream(int p0, java.io.Reader p1, long p2) throws SQLException {
		stmt.setCharacterStream(p0, p1, p2);
	}

	public void setCharacterStream(int p0, java.io.Reader p1) throws SQLException {
		stmt.setCharacterStream(p0, p1);
	}

	public void setClob(int p0, java.io.Reader p1, long p2) throws SQLException {
		stmt.setClob(p0, p1, p2);
	}

	public void setClob(int p0, java.io.Reader p1) throws SQLException {
		stmt.setClob(p0, p1);
	}

	public void setClob(int p0, Clob p1) throws SQLException {
		stmt.setClob(p0, p1);
	}

	public void setCursorName(String p0) throws SQLException {
		stmt.setCursorName(p0);
	}

	/**
	 * The Calendar form lets the driver build the date in that calendar's time zone; the plain
	 * form uses the JVM's default zone.
	 */
	public void setDate(int p0, Date p1, java.util.Calendar p2) throws SQLException {
		stmt.setDate(p0, p1, p2);
	}

	public void setDate(int p0, Date p1) throws SQLException {
		stmt.setDate(p0, p1);
	}

	public void setDouble(int p0, double p1) throws SQLException {
		stmt.setDouble(p0, p1);
	}

	public void setEscapeProcessing(boolean p0) throws SQLException {
		stmt.setEscapeProcessing(p0);
	}

	/**
	 * Fetch direction and fetch size are hints the driver may ignore.
	 */
	public void setFetchDirection(int p0) throws SQLException {
		stmt.setFetchDirection(p0);
	}

	public void setFetchSize(int p0) throws SQLException {
		stmt.setFetchSize(p0);
	}

	public void setFloat(int p0, float p1) throws SQLException {
		stmt.setFloat(p0, p1);
	}

	public void setInt(int p0, int p1) throws SQLException {
		stmt.setInt(p0, p1);
	}

	public void setLong(int p0, long p1) throws SQLException {
		stmt.setLong(p0, p1);
	}

	public void setMaxFieldSize(int p0) throws SQLException {
		stmt.setMaxFieldSize(p0);
	}

	/**
	 * Zero means no limit on the rows returned.
	 */
	public void setMaxRows(int p0) throws SQLException {
		stmt.setMaxRows(p0);
	}

	public void setNCharacterStream(int p0, java.io.Reader p1, long p2) throws SQLException {
		stmt.setNCharacterStream(p0, p1, p2);
	}

	public void setNCharacterStream(int p0, java.io.Reader p1) throws SQLException {
		stmt.setNCharacterStream(p0, p1);
	}

	public void setNClob(int p0, java.io.Reader p1, long p2) throws SQLException {
		stmt.setNClob(p0, p1, p2);
	}

	public void setNClob(int p0, java.io.Reader p1) throws SQLException {
		stmt.setNClob(p0, p1);
	}

	public void setNClob(int p0, NClob p1) throws SQLException {
		stmt.setNClob(p0, p1);
	}

	public void setNString(int p0, String p1) throws SQLException {
		stmt.setNString(p0, p1);
	}

	/**
	 * sqlType is a java.sql.Types code; the String form also passes a type name for user-defined
	 * and REF types.
	 */
	public void setNull(int p0, int p1, String p2) throws SQLException {
		stmt.setNull(p0, p1, p2);
	}

	public void setNull(int p0, int p1) throws SQLException {
		stmt.setNull(p0, p1);
	}

	/**
	 * The middle int is the java.sql.Types target type, and the last int is the scale for DECIMAL
	 * and NUMERIC or the length for stream and reader values.
	 */
	public void setObject(int p0, Object p1, int p2, int p3) throws SQLException {
		stmt.setObject(p0, p1, p2, p3);
	}

	public void setObject(int p0, Object p1, int p2) throws SQLException {
		stmt.setObject(p0, p1, p2);
	}

	public void setObject(int p0, Object p1) throws SQLException {
		stmt.setObject(p0, p1);
	}

	public void setPoolable(boolean p0) throws SQLException {
		stmt.setPoolable(p0);
	}

	/**
	 * Seconds to wait for execution; under JDBC, zero means no limit.
	 */
	public void setQueryTimeout(int p0) throws SQLException {
		stmt.setQueryTimeout(p0);
	}

	public void setRef(int p0, Ref p1) throws SQLException {
		stmt.setRef(p0, p1);
	}

	public void setRowId(int p0, RowId p1) throws SQLException {
		stmt.setRowId(p0, p1);
	}

	public void setSQLXML(int p0, SQLXML p1) throws SQLException {
		stmt.setSQLXML(p0, p1);
	}

	public void setShort(int p0, short p1) throws SQLException {
		stmt.setShort(p0, p1);
	}

	public void setString(int p0, String p1) throws SQLException {
		stmt.setString(p0, p1);
	}

	public void setTime(int p0, Time p1, java.util.Calendar p2) throws SQLException {
		stmt.setTime(p0, p1, p2);
	}

	public void setTime(int p0, Time p1) throws SQLException {
		stmt.setTime(p0, p1);
	}

	public void setTimestamp(int p0, Timestamp p1, java.util.Calendar p2) throws SQLException {
		stmt.setTimestamp(p0, p1, p2);
	}

	public void setTimestamp(int p0, Timestamp p1) throws SQLException {
		stmt.setTimestamp(p0, p1);
	}

	public void setURL(int p0, java.net.URL p1) throws SQLException {
		stmt.setURL(p0, p1);
	}

	public void setUnicodeStream(int p0, java.io.InputStream p1, int p2) throws SQLException {
		stmt.setUnicodeStream(p0, p1, p2);
	}

	/**
	 * Forwarded, so the inner statement decides which classes it can be unwrapped to.
	 */
	public <T> T unwrap(Class<T> p0) throws SQLException {
		return stmt.unwrap(p0);
	}
}
