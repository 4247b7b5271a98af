/*
 * Serves sequence values over IPC. init must run first: it casts the parameter to ConnectSource
 * and opens the one connection that every request then shares. doService reads the sequence name
 * from each SequenceInfo and returns the pool's next value as a Long. finit closes the connection.
 */
package cn.rensaza.plugin.dao.datasource.sequence;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.ipc.IpcServer;
import cn.rensaza.common.dao.ds.source.ConnectSource;
import cn.rensaza.common.dao.ds.source.DBController;
import cn.rensaza.plugin.dao.datasource.sequence.sys.SysSequencePool;

public class SeqServer extends IpcServer {
	private DBController conn = null;
	private SysSequencePool pool = new SysSequencePool();

	protected void init(Object parameter) throws TxnException {
		ConnectSource source = (ConnectSource)parameter;
		this.conn = source.getConnection();
	}

	protected void finit() {
		try {
			// Errors from closing are ignored, so shutdown goes on.
			this.conn.close();
		} catch (Exception e) {}
	}

	protected Object doService(Object request)
		throws TxnException {
		SequenceInfo info = (SequenceInfo)request;
		String seqName = info.getSeqName();
		return new Long ( this.pool.getSequence(this.conn, seqName) );
	}
}
