/*
 * Creates Oracle connections and Oracle column definitions for the data source. One sequence map
 * per manager is handed to every OracleConnection it returns, so sequence pools are shared across
 * its connections. init only runs the base initialisation and starts no sequence server, because
 * Oracle connections read database sequences themselves.
 */
package cn.rensaza.plugin.dao.datasource.connect.oracle;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.dao.ds.source.DBController;
import cn.rensaza.plugin.dao.datasource.db.ConnectSourceImpl;

import java.sql.Connection;
import java.util.HashMap;

public class OracleManager extends ConnectSourceImpl {
	/**
	 * Shared by every connection this manager creates; the connections lock it when looking up
	 * pools.
	 */
	private HashMap seqData = new HashMap();
	  public OracleManager() {
	    super();
	  }
	  /**
	   * 组件的初始化
	   *
	   * @throws TxnException
	   */
	  public void init() throws TxnException {
	    super.init();


	  }
	  /**
	   * 取得连接对象
	   * @param dbName String
	   * @param conn Connection
	   * @return DBController
	   * @throws TxnException
	   */
	  public DBController getConnection(String dbName, Connection conn) throws
	      TxnException {
		  OracleConnection connection = new OracleConnection(dbName, conn);
		  connection.setSeqData(seqData);
	    return connection;
	  }
	  /**
	   * 根据数据库的类型，取得字段的定义语句。
	   * @param columnName String
	   * @param dataType int
	   * @param length int
	   * @param fractionLength int
	   * @param notNull boolean
	   * @return String
	   */
		public String getColumnStmt(String columnName, int dataType, int length,
	      int fractionLength, boolean notNull) {
	    StringBuffer results = new StringBuffer();

	    results.append("    ");
	    results.append(columnName);
	    results.append("  ");

	    // Codes 1 and 2 both become int, and 9 becomes long raw regardless of length. Code 5 and
	    // any unknown code become varchar2 of the given length with no size tiers; for example
	    // ("NAME", 5, 40, 0, false) gives "    NAME  varchar2(40)".
	    switch(dataType) {
	    case 2:
	    	results.append("int");
	    	break;
	    case 1:
	    	results.append("int");
	    	break;
	    case 3:
	    	results.append("number(");
	    	results.append(String.valueOf(length));
	    	if(fractionLength>0) {
	    		results.append(", ");
	    		results.append(String.valueOf(fractionLength));
	    	}
	    	results.append(")");
	    	break;
	    case 4:
	    	results.append("char(");
	    	results.append(String.valueOf(length));
	    	results.append(")");
	    	break;
	    case 5:
	    	results.append("varchar2(");
	    	results.append(String.valueOf(length));
	    	results.append(")");
	    	break;
	    case 6:
	    	results.append("char(8)");
	    	break;
	    case 7:
	    	results.append("char(14)");
	    	break;
	    case 8:
	    	results.append("varchar2(32)");
	    	break;
	    case 9:
	    	results.append("long raw");
	    	break;
	    default:
	    	results.append("varchar2(");
	    	results.append(String.valueOf(length));
	    	results.append(")");
	    	break;
	    }

	    if (notNull) {
	      results.append(" not null");
	    }

	    return results.toString();
	  }
}
