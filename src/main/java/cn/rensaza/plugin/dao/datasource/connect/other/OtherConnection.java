/*
 * Wraps a JDBC connection for the generic "other" server type and adds sequence numbers, upkeep of
 * the bsequence table, paging and error wrapping to DBController. Sequence values sit in
 * SequenceValuePool objects, kept in a map keyed by name that the owning manager supplies through
 * setSeqData. That call must come before getNextValue, because locking a null map throws
 * NullPointerException.
 */
package cn.rensaza.plugin.dao.datasource.connect.other;

import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.dao.ds.source.DBController;
import cn.rensaza.plugin.dao.datasource.connect.SequenceValuePool;
import cn.rensaza.plugin.dao.datasource.sequence.SeqClient;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;

public class OtherConnection extends DBController {
	/**
	 * Receives the manager's map by reference, so every connection from one manager reads and
	 * writes the same pools; guarded by locking the map itself.
	 */
	protected HashMap seqData = null;

	public OtherConnection(String dbName, Connection conn) {
		super(dbName, conn);
	}

	public String getDbServer() {
		return "other";
	}

	public HashMap getSeqData() {
		return seqData;
	}

	public void setSeqData(HashMap seqData) {
		this.seqData = seqData;
	}

	/**
	 * Lookup and insertion happen under the map's lock, so two callers asking for a new name get
	 * the same pool rather than each creating one.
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

	/**
	 * Returns the pool's current value. Only when that value is below 1 does it fetch the next
	 * value from SeqClient and multiply it by 100 (e.g. 1234 becomes 123400), storing the result
	 * back in the pool.
	 */
	public synchronized long getNextValue(String seqName) throws TxnException {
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

	private long getSequenceNextValue(String seqName) throws TxnException {
		SeqClient factory = new SeqClient();
		return factory.getSysSequence(getDbName(), seqName);
	}

	public void createSequence(String seqName) throws TxnException {
		// quotes are doubled so the name stays inside the SQL string literal
		String safeName = seqName == null ? null : seqName.replace("'", "''");
		// Each new row starts with value and minimum 100000, maximum 0 and step 1.
		String sql = new StringBuffer()
				.append("insert into bsequence(sname, svalue, sminvalue, smaxvalue, sincrement) values('")
				.append(safeName).append("', 100000, 100000, 0, 1 )")
				.toString();
		executeUpdate(sql);
	}

	public String[] getSequences() throws TxnException {
		return getStrings("select sname from bsequence");
	}

	/**
	 * endRow is not used: the SQL is kept as given and only the start row is set on the statement.
	 */
	public RowsetStatement getPageSqlStmt(String sql, int startRow,
			int endRow) {
		RowsetStatement stmt = new RowsetStatement(this);
		stmt.setStartRow(startRow);
		stmt.setSqlStmt(sql);
		return stmt;
	}

	public TxnException getTxnException(String errName, String message,
			SQLException cause) {
		// Logs the error code and message joined by "--", then wraps the cause with the caller's
		// errName and message unchanged.
		int sqlCode = cause.getErrorCode();
		log.error(new StringBuffer().append(String.valueOf(sqlCode))
				.append("--").append(cause.getMessage()).toString());
		return new TxnDataException(errName, message, cause);
	}
}
