/*
 * A connection source that wraps each JDBC connection in an AccessConnection and supplies
 * AccessTableImpl as the table implementation. At init it starts a SeqServer over IPC under the
 * data source name, and it also renders column definitions for DDL. One seqData map is given to
 * every connection it creates, so their sequence pools are shared.
 */
package cn.rensaza.plugin.dao.datasource.connect.access;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.ipc.IpcManager;
import cn.rensaza.common.dao.ds.source.DBController;
import cn.rensaza.common.dao.iface.DaoTable;
import cn.rensaza.plugin.dao.datasource.db.ConnectSourceImpl;
import cn.rensaza.plugin.dao.datasource.sequence.SeqServer;

import java.sql.Connection;
import java.util.HashMap;

public class AccessManager extends ConnectSourceImpl {
	private HashMap seqData = new HashMap();

	public void init() throws TxnException {
		super.init();
		IpcManager.startServer(getDbName(),SeqServer.class,this);
	}

	public DBController getConnection(String dbName,
			Connection conn) throws TxnException {
		AccessConnection connection = new AccessConnection(dbName,
				conn);
		connection.setSeqData(seqData);
		return connection;
	}
	public DaoTable newDaoTable(){
		return new AccessTableImpl();
	}

	/**
	 * Maps the numeric type code to a column type. Codes 1 and 2 both become int, date and
	 * datetime become char(8) and char(14), and the key type becomes varchar(32). Text and any
	 * unknown code become varchar(length); e.g. ("qty", 1, 0, 0, true) gives "    qty  int not
	 * null".
	 */
	public String getColumnStmt(String columnName, int dataType,
			int length, int fractionLength, boolean notNull) {
		StringBuffer results = new StringBuffer();
		results.append("    ");
		results.append(columnName);
		results.append("  ");
		switch(dataType) {
		case 1: //int
			results.append("int");
			break;
		case 2: //long
			results.append("int");
			break;
		case 3: //double
			results.append("double");
			break;
		case 4: //char
			results.append("char(");
			results.append(String.valueOf(length));
			results.append(")");
			break;
		case 5: //string
			results.append("varchar(");
			results.append(String.valueOf(length));
			results.append(")");
			break;
		case 6: //DATE
			results.append("char(8)");
			break;
		case 7: //DATETIME
			results.append("char(14)");
			break;
		case 8: //PK
			results.append("varchar(32)");
			break;
		case 9: //TEXT
			results.append("varchar(");
			results.append(String.valueOf(length));
			results.append(")");
			break;
		default: //VARCHAR
			results.append("varchar(");
			results.append(String.valueOf(length));
			results.append(")");
			break;
		}
		if(notNull) {
			results.append(" not null");
		}
		return results.toString();
	}
}
