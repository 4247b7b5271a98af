/*
 * Builds OtherConnection objects for one database and writes column definitions for its DDL. init
 * first runs the base initialisation and then starts an IPC server with SeqServer under the
 * database name. Every connection built here receives the same seqData map, so all of them share
 * sequence pools.
 */
package cn.rensaza.plugin.dao.datasource.connect.other;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.ipc.IpcManager;
import cn.rensaza.common.dao.ds.source.DBController;
import cn.rensaza.plugin.dao.datasource.db.ConnectSourceImpl;
import cn.rensaza.plugin.dao.datasource.sequence.SeqServer;

import java.sql.Connection;
import java.util.HashMap;

public class OtherManager extends ConnectSourceImpl {
	/**
	 * One map per manager, assigned directly to each connection rather than copied.
	 */
	private HashMap seqData = new HashMap();

	public void init() throws TxnException {
		super.init();
		IpcManager.startServer(getDbName(), SeqServer.class, this);
	}

	public DBController getConnection(String dbName, Connection conn)
			throws TxnException {
		// The shared map is attached before the connection is returned, so callers can use
		// getNextValue at once.
		OtherConnection connection = new OtherConnection(dbName, conn);
		connection.setSeqData(seqData);
		return connection;
	}

	/**
	 * Example: ("name", 5, 20, 0, true) gives "    name  varchar(20) not null". Codes 1 and 2 both
	 * map to int, and 3 maps to double precision with length and fraction ignored. Any code not listed falls
	 * back to varchar(length).
	 */
	public String getColumnStmt(String columnName, int dataType, int length,
			int fractionLength, boolean notNull) {
		StringBuffer results = new StringBuffer();
		results.append("    ");
		results.append(columnName);
		results.append("  ");
		// Codes 6 and 7 give fixed char widths of 8 and 14, and 8 gives varchar(32). Code 9 builds
		// the same varchar(length) as the default. fractionLength is never read here.
		switch (dataType) {
		case 1:
			results.append("int");
			break;
		case 2:
			results.append("int");
			break;
		case 3:
			results.append("double precision");
			break;
		case 4:
			results.append("char(").append(String.valueOf(length)).append(")");
			break;
		case 5:
			results.append("varchar(").append(String.valueOf(length))
					.append(")");
			break;
		case 6:
			results.append("char(8)");
			break;
		case 7:
			results.append("char(14)");
			break;
		case 8:
			results.append("varchar(32)");
			break;
		case 9:
			results.append("varchar(").append(String.valueOf(length))
					.append(")");
			break;
		default:
			results.append("varchar(").append(String.valueOf(length))
					.append(")");
			break;
		}
		if (notNull)
			results.append(" not null");

		return results.toString();
	}
}
