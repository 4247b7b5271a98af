/*
 * Builds SQLServerConnection objects for one database and writes SQL Server column definitions for
 * DDL. init first runs the base initialisation and then starts an IPC server with SeqServer under
 * the database name. The manager's single seqData map is given to each connection it builds, so
 * all of them share sequence pools.
 */
package cn.rensaza.plugin.dao.datasource.connect.sqlserver;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.ipc.IpcManager;
import cn.rensaza.common.dao.ds.source.DBController;
import cn.rensaza.plugin.dao.datasource.db.ConnectSourceImpl;
import cn.rensaza.plugin.dao.datasource.sequence.SeqServer;

import java.sql.Connection;
import java.util.HashMap;

public class SQLServerManager extends ConnectSourceImpl {
	/**
	 * Assigned by reference to every connection, never copied.
	 */
	private HashMap seqData = new HashMap();

	public void init() throws TxnException {
		super.init();
		IpcManager.startServer(getDbName(), SeqServer.class, this);
	}

	public DBController getConnection(String dbName, Connection conn)
			throws TxnException {
		SQLServerConnection connection = new SQLServerConnection(dbName, conn);
		connection.setSeqData(seqData);
		return connection;
	}

	/**
	 * Builds four spaces, the name, two spaces and the type, plus " not null" when requested.
	 * Example: ("amt", 3, 10, 2, true) gives "    amt  decimal(10, 2) not null"; with fraction 0
	 * it gives decimal(10). Code 2 becomes bigint and 9 becomes image, and unknown codes fall back
	 * to varchar(length).
	 */
	public String getColumnStmt(String columnName, int dataType, int length,
			int fractionLength, boolean notNull) {
		StringBuffer results = new StringBuffer();
		results.append("    ");
		results.append(columnName);
		results.append("  ");
		switch (dataType) {
		case 1:
			results.append("int");
			break;
		case 2:
			results.append("bigint");
			break;
		case 3:
			results.append("decimal(");
			results.append(String.valueOf(length));
			if (fractionLength > 0) {
				results.append(", ");
				results.append(String.valueOf(fractionLength));
			}
			results.append(")");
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
			results.append("image");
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
