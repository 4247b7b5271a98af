/*
 * Wraps an Oracle connection for the data layer: sequence numbers, rownum-based page queries,
 * prefix replacement in a column and mapping of SQL errors to TxnDataException. getNextValue keeps
 * one SequenceValuePool per name in a map supplied through setSeqData, which OracleManager shares
 * across its connections. When a pool needs a new base, it reads the database sequence of that
 * name and creates the sequence if the first read fails. Page queries wrap the caller's SQL and
 * may leave part of the row skipping to the returned RowsetStatement through setStartRow.
 */
package cn.rensaza.plugin.dao.datasource.connect.oracle;

import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.dao.ds.source.DBController;
import cn.rensaza.plugin.dao.datasource.connect.SequenceValuePool;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;

/**
 * oracle的连接处理类
 */
public class OracleConnection extends DBController {
     /**
     * 每个数据库的序列值
     */
    protected HashMap seqData = null;
    /**
     * 构造函数，初始化连接对象
     * @param dbName String
     * @param conn Connection
     */
    public OracleConnection(String dbName, Connection conn) {
      super(dbName, conn);
    }
    /**
       * 取得数据库服务器的类型
       *
       * @return String
       */
      public String getDbServer() {
        return "oracle";
      }
      /**
       * 取得每个表的序列值
       * @return HashMap
       */
      public HashMap getSeqData() {
        return seqData;
      }
      /**
       * 设置序列值
       * @param seqData HashMap
       */
      public void setSeqData(HashMap seqData) {
        this.seqData = seqData;
      }
      /**
       * 取得下一个序列值
       * @param seqName String
       * @return long
       * @throws TxnException
       */
      public long getNextValue(String seqName) throws TxnException {
        SequenceValuePool seq = getSeqData(seqName);
        long no;
        // The map lock in getSeqData only guards finding or creating the pool; this lock guards
        // reading and refilling it. With a fresh sequence starting at 100000, the stored value is
        // 10000000.
        synchronized (seq) {
          no = seq.getCurrentValue();
          if (no < 1) {
            no = getSequenceNextValue(seqName) * 100;
            seq.setCurrentValue(no);
          }
        }
        return no;
      }
      protected SequenceValuePool getSeqData(String seqName) {
        // setSeqData must run before the first call, since synchronizing on a null map throws
        // NullPointerException.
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
	   * 从数据库中取得序列的下一个值，序列不存在时先创建
	   * @param seqName String
	   * @return long
	   * @throws TxnException
	   */
	private long getSequenceNextValue(String seqName) throws TxnException
	{
	  StringBuffer stmt = new StringBuffer ("select ");
      stmt.append(seqName);
	  stmt.append(".nextval from dual");
	  long flowid;

	  try
	    {
	      // Any exception, not only a missing sequence, leads to one create-and-retry. If the
	      // create or the second query fails, that exception reaches the caller.
	      flowid = getLongValue (stmt.toString ());
	    }
	  catch (Exception e)
	    {
		  createSequence (seqName);
	      flowid = getLongValue (stmt.toString ());
	    }
	  return flowid;
	}
	/**
	   * 创建一个新的序列号 初始值100000
	   * @param seqName String
	   * @throws TxnException
	   */
	  public void createSequence(String seqName) throws TxnException {
		StringBuffer str = new StringBuffer();
		str.append("CREATE SEQUENCE ");
		str.append(seqName);
		// The first nextval returned is 100000, rising by 1 with no upper bound and no
		// wrap-around.
		str.append(" START WITH 100000 INCREMENT BY 1 MINVALUE 100000 NOMAXVALUE");
		str.append(" NOCYCLE NOCACHE ORDER");
		executeStatement(str.toString());
	  }
	/**
	   * 查找所有的序列号
	   * @return String[]
	   * @throws TxnException
	   */
	  public String[] getSequences() throws TxnException {
		  return getStrings(
		            "select object_name from user_objects where object_type='SEQUENCE'");
	  }

	  /**
	   * 构造一个oracle的分页查询语句。
	   * 即：rownum between 1 and endRow 中取 rownum 不小于 startRow 的模式.
	   * @param sql String
	   * @param startRow int
	   * @param endRow int
	   * @return RowsetStatement
	   */
	  protected RowsetStatement getPageSqlStmt1(String sql,
	                                              int startRow, int endRow) {
	      RowsetStatement stmt = new RowsetStatement(this);
	      StringBuffer result = new StringBuffer(256);
	      // Same split at startRow 30 as getPageSqlStmt, but the limit is written as rownum
	      // between 1 and endRow.
	      if(startRow <= 30){
	          result.append("select * from ( ");
	          result.append(sql);
	          result.append(" ) e where ");
	          result.append(" rownum between 1 and ");
	          result.append(endRow);
	          stmt.setStartRow(startRow);
	      }
	      else{
	          // The rows before startRow are cut by their row number r, which keeps the query's
	          // order and its equal rows.
	          result.append("select * from ( select e.*, rownum as r from ( ");
	          result.append(sql);
	          result.append(" ) e where ");
	          result.append(" rownum between 1 and ");
	          result.append(endRow);
	          result.append(") a where r >= ");
	          result.append(startRow);
	          stmt.setStartRow(1);
	      }
	      stmt.setSqlStmt(result.toString());

	      return stmt;
	    }
	/**
	   * 构造一个oracle的分页查询语句。
	   * 即：rownum <= endRow模式.
	   * @param sql String
	   * @param startRow int
	   * @param endRow int
	   * @return RowsetStatement
	   */
	  public RowsetStatement getPageSqlStmt(String sql,
	                                              int startRow, int endRow) {
	      RowsetStatement stmt = new RowsetStatement(this);
	      StringBuffer result = new StringBuffer(256);

	      // 起始行较小时只截取前endRow行，由结果集跳到startRow
	      if(startRow <= 30){
	          result.append("select * from ( ");
	          result.append(sql);
	          result.append(" ) e where rownum <= ");
	          result.append(endRow);
	          // For example, startRow 5 and endRow 20 fetch 20 rows, and the statement is told to
	          // begin at row 5.
	          stmt.setStartRow(startRow);
	      }
	      else{
	          // Beyond row 30 the database drops the leading rows. startRow 41 and endRow 50 give
	          // "select * from ( select e.*, rownum as r from ( sql ) e where rownum <= 50) a
	          // where r >= 41", and the statement starts at its first row.
	          result.append("select * from ( select e.*, rownum as r from ( ");
	          result.append(sql);
	          result.append(" ) e where rownum <= ");
	          result.append(endRow);
	          result.append(") a where r >= ");
	          result.append(startRow);
	          stmt.setStartRow(1);
	      }
	      stmt.setSqlStmt(result.toString());

	      return stmt;
	    }
	  /**
       * 替换一个字段的值。
       * @param stmt
       * @param tableName
       * @param fieldName
       * @param oldValue
       * @param newValue
       * @return
       */
	  protected int replaceValue(Statement stmt, String tableName,
              String fieldName, String oldValue, String newValue)
			throws TxnException {
		// Replaces the leading oldValue in each matching row. For example, oldValue "ab_1" and
		// newValue "x" give update t set f='x' || substr(f, 5) where f like 'ab\_1%' escape '\'.
		// substr starts at len + 1 because Oracle counts from 1.
		int len = oldValue.length();
		StringBuffer sql = new StringBuffer();
		sql.append("update ");
		sql.append(tableName);
		sql.append(" set ");
		sql.append(fieldName);
		sql.append("=");
		sql.append("'");
		// Single quotes in the new value are doubled so it stays one string literal.
		sql.append(newValue == null ? null : newValue.replace("'", "''"));
		sql.append("'");
		sql.append(" || ");
		sql.append("substr(");
		sql.append(fieldName);
		sql.append(", ");
		sql.append(len + 1);
		sql.append(") where ");
		sql.append(fieldName);
		sql.append(" like ");
		sql.append("'");
		// \, % and _ are escaped so that LIKE matches oldValue literally.
		sql.append(oldValue.replace("'", "''").replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_"));
		sql.append("%' escape '\\'");
		String strSQL = sql.toString();
		log.info("替换数据的SQL:" + strSQL);
		try {
			// The caller owns stmt, and the result is the number of updated rows. An SQLException
			// becomes an SQL121 error unless getTxnException recognises its code.
			return stmt.executeUpdate(strSQL);
		} catch (SQLException e) {

			throw getTxnException("SQL121:更新记录时错误","执行SQL语句时错误",e);

		}
	}
	  public TxnException getTxnException(String errName,String message,SQLException cause) {
	    this.log.error(this.getDbName() + "==>" + cause.getMessage());
	    int sqlCode = cause.getErrorCode();
	    // Codes 17081 and 1 map to the duplicate-record error and 1401 to the too-large error.
	    // Other codes are logged and keep the caller's name and message.
	    switch (sqlCode) {
		  case 17081:
		  case 1:
		    errName = "SQL115:增加数据时错误:记录重复";
		    message = "增加数据时错误:记录重复";
		    break;
		  case 1401: errName = "SQL116:数据项的内容太大";
		    message = "数据项的内容太大";
		    break;
		  default:
		    this.log.error("sql errcode = " + String.valueOf(sqlCode));
	    }

	    return new TxnDataException(errName, message, cause);
	  }
}
