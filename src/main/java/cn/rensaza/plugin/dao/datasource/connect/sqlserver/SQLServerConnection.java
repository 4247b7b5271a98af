/*
 * Wraps a JDBC connection for SQL Server and adds sequence numbers, upkeep of the bsequence table,
 * top-based paging and error translation to DBController. Sequence pools sit in a map keyed by
 * name that the manager supplies through setSeqData. That call must come before getNextValue, or
 * locking the null map throws NullPointerException. getPageSqlStmt rewrites the query through
 * formatPageSqlStmt, which asks SqlStatementHelp where the select keyword ends.
 */
package cn.rensaza.plugin.dao.datasource.connect.sqlserver;

import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.dao.ds.source.DBController;
import cn.rensaza.plugin.dao.datasource.connect.SequenceValuePool;
import cn.rensaza.plugin.dao.datasource.sequence.SeqClient;
import cn.rensaza.plugin.dao.datasource.util.SqlStatementHelp;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;

public class SQLServerConnection extends DBController {
	protected HashMap seqData = null;

	public SQLServerConnection(String dbName, Connection conn) {
		super(dbName, conn);
	}

	public String getDbServer() {
		return "sqlserver";
	}

	public HashMap getSeqData() {
		return seqData;
	}

	public void setSeqData(HashMap seqData) {
		this.seqData = seqData;
	}

	/**
	 * The method takes no lock on the connection, so only the pool lock orders concurrent callers.
	 * A pool value below 1 is replaced by SeqClient's next value times 100; for example, 57 gives
	 * 5700.
	 */
	public long getNextValue(String seqName) throws TxnException {
		SequenceValuePool seq = getSeqData(seqName);
		long no;
		synchronized (seq) {
			no = seq.getCurrentValue();
			if (no < 1) {
				no = getSequenceNextValue(seqName) * 100;
				seq.setCurrentValue(no);
			}
		}
		return no;
	}

	/**
	 * Check and insert run under the map lock so each name maps to exactly one pool.
	 */
	protected SequenceValuePool getSeqData(String seqName) {
		synchronized (seqData) {
			Object obj = seqData.get(seqName);
			if (obj == null) {
				obj = new SequenceValuePool(seqName);
				seqData.put(seqName, obj);
			}
			return (SequenceValuePool) obj;
		}
	}

	private long getSequenceNextValue(String seqName) throws TxnException {
		SeqClient factory = new SeqClient();
		return factory.getSysSequence(getDbName(), seqName);
	}

	public void createSequence(String seqName) throws TxnException {
		// quotes are doubled so the name stays inside the SQL string literal
		String safeName = seqName == null ? null : seqName.replace("'", "''");
		String sql = new StringBuffer()
				.append("insert into bsequence(sname, svalue, sminvalue, smaxvalue, sincrement) values('")
				.append(safeName).append("', 100000, 100000, 0, 1 )")
				.toString();
		executeUpdate(sql);
	}

	public String[] getSequences() throws TxnException {
		return getStrings("select sname from bsequence");
	}

	public RowsetStatement getPageSqlStmt(String sql, int startRow,
			int endRow) {
		RowsetStatement stmt = new RowsetStatement(this);
		stmt.setStartRow(startRow);
		// endRow caps the rows fetched by adding top, while the start row is only recorded on the
		// statement.
		stmt.setSqlStmt(formatPageSqlStmt(sql, endRow));
		return stmt;
	}

	// inserts " top <endRow>" right after the select keyword
	private String formatPageSqlStmt(String sql, int endRow) {
		int ptr = getAfterSelectInsertPoint(sql);
		// An insert point of zero or less leaves the SQL unchanged. Example: if the helper returns
		// 6 for "select * from t" and endRow is 20, the result is "select top 20 * from t".
		if (ptr > 0) {
			// The extra 12 characters are only a capacity hint for the inserted text; the buffer
			// grows if more is needed.
			StringBuffer result = new StringBuffer(sql.length() + 12);
			result.append(sql);
			result.insert(ptr, new StringBuffer().append(" top ").append(
					endRow).toString());
			sql = result.toString();
		}
		log.debug(new StringBuffer().append("sql0=").append(sql).toString());
		return sql;
	}

	private int getAfterSelectInsertPoint(String sql) {
		// The point is found in a lowercased copy so the keyword matches in any case, but the
		// insertion is made in the original text.
		return SqlStatementHelp.getAfterSelectInsertPoint(sql.toLowerCase());
	}

	public TxnException getTxnException(String errName, String message,
			SQLException cause) {
		log.error(cause.getMessage());
		int sqlCode = cause.getErrorCode();
		// Code 2627 gets the duplicate-record text, and 8115 and 8152 both get the value-too-large
		// text. Any other code keeps the caller's errName and message and is logged.
		switch (sqlCode) {
		case 2627:
			errName = "SQL115:增加数据时错误:记录重复";
			message = "增加数据时错误:记录重复";
			break;
		case 8115:
			errName = "SQL116:数据项的内容太大";
			message = "数据项的内容太大";
			break;
		case 8152:
			errName = "SQL116:数据项的内容太大";
			message = "数据项的内容太大";
			break;
		default:
			log.error(new StringBuffer().append("sql errcode = ").append(
					String.valueOf(sqlCode)).toString());
			break;
		}
		return new TxnDataException(errName, message, cause);
	}
}
