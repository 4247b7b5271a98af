/*
 * DB2 implementation of the database controller. It hands out key values from a per-name pool
 * seeded from a DB2 sequence, and creates that sequence when the first read fails. It also lists
 * user sequences, rewrites queries into rownumber() paging SQL, runs prefix-replacement updates
 * and maps DB2 SQL codes to transaction exceptions. The pool map is not created here: setSeqData
 * must supply it before getNextValue is called, and connections given the same map share their
 * pools.
 */
package cn.rensaza.plugin.dao.datasource.connect.db2;

import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.dao.ds.source.DBController;
import cn.rensaza.plugin.dao.datasource.connect.SequenceValuePool;
import cn.rensaza.plugin.dao.datasource.util.SqlStatementHelp;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;

public class DB2Connection extends DBController {
    /**
     * Map from sequence name to its SequenceValuePool; it is locked while a pool is looked up or
     * added, so it can be shared between connections.
     */
    protected HashMap seqData = null; // 当前序列号

    public DB2Connection(String dbName, Connection conn) {
        super(dbName, conn);
    }

    /**
     * 获取当前数据库
     */
    public String getDbServer() {
        return "db2";
    }

    public HashMap getSeqData() {
        return seqData;
    }

    /**
     * 设置当前数据源表的序列号
     *
     * @param newSeqData HashMap
     */
    public void setSeqData(HashMap newSeqData) {
        seqData = newSeqData;
    }

    /**
     * Returns the pool for a name, creating and storing one on first use; lookup and insert run
     * under the map lock, so two threads asking for a new name get the same pool. The map must
     * already be set, since synchronizing on null throws NullPointerException.
     */
    protected SequenceValuePool getSeqData(String seqName) {
        synchronized (seqData) {
            Object obj = seqData.get(seqName);
            if (obj == null)
            {
                obj = new SequenceValuePool(seqName);
                seqData.put(seqName, obj);
            }
            return (SequenceValuePool) obj;
        }
    }

    /**
     * 获取下一个序列值，如果还没有生成过该主键，则创建该主键
     */
    public long getNextValue(String seqName) throws TxnException {
        // 从当前主键值池中获得下一个累计量
        SequenceValuePool seq = getSeqData( seqName );
		long no;
        // Locking the pool keeps two threads from both seeing an unseeded value and each fetching
        // a new batch.
        synchronized( seq ) {
			no = seq.getCurrentValue();
			// A value below 1 marks an unseeded pool. The database value is multiplied by 100, so
			// a first sequence value of 100000 seeds the pool with, and returns, 10000000. A value
			// of 1 or more is returned without going to the database.
			if( no < 1 ) {
	            // 从数据库中获得下一批次的累计量
				no = getSequenceNextValue( seqName ) * 100;
				seq.setCurrentValue(no);
			}
		}
		return no;
    }

    /**
     * 获取序列的下一个值
     *
     * @param seqName String 序列名
     * @return long 序列的下一值
     */
	private long getSequenceNextValue(  String seqName ) throws TxnException
    {
        StringBuffer stmt = new StringBuffer();
        stmt.append("select nextval for ");
        stmt.append(seqName);
        stmt.append(" from sysibm.syssequences");

        long flowid = 0;

        // Any failure of the first query, such as a missing sequence, leads to creating the
        // sequence and querying once more; a failure of the retry goes to the caller.
        try
        {
            flowid = getLongValue(stmt.toString());
        }
        catch(Exception ex)
        {
            createSequence(seqName);
            flowid = getLongValue(stmt.toString());
        }

        return flowid;
    }

    /**
     * 创建序列
     */
    public void createSequence(String seqName) throws TxnException
    {
        // Starts at 100000 and rises by 1 without cycling, so the first value fetched is 100000.
        String str = "CREATE SEQUENCE " + seqName +
                     " AS INT " +
                     "START WITH 100000 " +
                     "INCREMENT BY 1 " +
                     "MINVALUE 100000 " +
                     "NO MAXVALUE " +
                     "NO CYCLE " +
                     "NO CACHE " +
                     "ORDER"
                     ;
        executeStatement(str);
    }

    /**
     * 获取全部序列名
     */
    public String[] getSequences() throws TxnException
    {
        // Skips sequences owned by SYSIBM and any whose name starts with SQ.
        return getStrings("select seqname from sysibm.syssequences where owner <> 'SYSIBM' and seqname not like 'SQ%'");
    }

    /**
     * 返回数据库特定的分页字符串响应任意查询
     */
    public RowsetStatement getPageSqlStmt( String sql0, int startRow, int endRow )
    {
        RowsetStatement stmt = new RowsetStatement( this );
        // Start row is 1 because the generated SQL already keeps only rows startRow to endRow.
        stmt.setStartRow( 1 );
        stmt.setSqlStmt( getLimitString( sql0, startRow, endRow ) );
        return stmt;
    }

    //将sql变为分页sql语句
    private static String getLimitString(String sql, int startRow, int endRow)
    {
    	// The lower-cased copy is used only to find keywords; the copied pieces come from the
    	// original text, so identifiers and literals keep their case.
    	String  lowSql = sql.toLowerCase();

    	int startOfOrderby = SqlStatementHelp.getOrderbyPoint( lowSql );
    	boolean hasDistinct = SqlStatementHelp.getSelectDistinctPoint( lowSql ) >= 0;

    	StringBuffer rownumber = new StringBuffer( 50 )
    			.append( ", rownumber() over(" );

    	// Without DISTINCT, the ORDER BY tail moves into over(...) and is cut from the query, so
    	// numbering follows that order; with DISTINCT it stays inside the wrapped query.
    	if(startOfOrderby > 0 && !hasDistinct)
    	{
    		rownumber.append(sql.substring(startOfOrderby))	;
    		sql = sql.substring(0, startOfOrderby);
    	}
    	rownumber.append( ") as rownumber_" );

    	StringBuffer pagingSelect = new StringBuffer( sql.length()+100 )
    			.append("select * from ( select ");

    	// DISTINCT queries are wrapped whole as row_, so rows are numbered after duplicates are
    	// removed.
    	if(hasDistinct)
    	{
    		pagingSelect.append(" row_.*");
    		pagingSelect.append(rownumber);
    		pagingSelect.append(" from ( ");
    		pagingSelect.append(sql);
    		pagingSelect.append(" ) as row_");
    	}
    	else
    	{
    		// The numbering column is spliced into the select list: substring(6, i) drops the
    		// first six characters and keeps the list up to the first " from ". If the order-by
    		// position found is that of "order", then "select a from t order by a" paged 1 to 10
    		// becomes "select * from ( select  a, rownumber() over(order by a) as rownumber_ from
    		// t  ) as temp_ where rownumber_ between 1 and 10". Without " from ", i is -1 and
    		// substring throws.
    		int i = lowSql.indexOf(" from ");
    		pagingSelect.append(sql.substring(6, i));
    		pagingSelect.append(rownumber);
    		pagingSelect.append(sql.substring(i));
    	}

    	// BETWEEN includes both ends, so rows 12 to 18 give seven rows.
    	pagingSelect.append( " ) as temp_ where rownumber_ between " );
    	pagingSelect.append( startRow );
    	pagingSelect.append( " and " );
    	pagingSelect.append( endRow );

    	return pagingSelect.toString();
    }

    protected int replaceValue(Statement stmt, String tableName, String fieldName, String oldValue, String newValue ) throws TxnException
    {
        // Replaces a leading oldValue with newValue in every matching row. substr is 1-based, so
        // the kept tail starts at len+1: with "AB" and "XYZ", "AB123" becomes "XYZ123". \, % and _
        // in oldValue are escaped so that LIKE matches them literally.
        int len = oldValue.length();
        // len comes from the unquoted oldValue, which matches the stored length: for it's it is 4,
        // even though the literal is written it''s.
        StringBuffer sql = new StringBuffer();
        sql.append("update ")
                .append( tableName )
                .append(" set ")
                .append( fieldName )
                .append("='")
                .append(quoteLiteral(newValue)).append("' || ").append("substr(").append(fieldName)
                .append(", ").append(len+1).append(") where ")
                .append(fieldName).append(" like '").append(quoteLiteral(oldValue).replace("\\", "\\\\").replace("%", "\\%")
                .replace("_", "\\_")).append("%' escape '\\'");
        String strSQL = sql.toString();
        log.info("替换数据的SQL:"+strSQL);
        try {
            // Returns the number of rows changed; an SQLException goes through getTxnException, so
            // DB2 codes are mapped.
            return stmt.executeUpdate(strSQL);
        }
        catch( SQLException ex ) {
            throw getTxnException("SQL121:更新记录时错误","执行SQL语句时错误",ex);
        }
    }

    // 将字符串中的单引号转义为两个单引号，用于SQL字符串常量
    private static String quoteLiteral(String value)
    {
        // Null passes through; it's becomes it''s.
        return value == null ? null : value.replace("'", "''");
    }

    // 根据SQLException创建数据类异常
    public TxnException getTxnException( String errName, String message, SQLException cause )
    {
        log.error( cause.getMessage() );
        // The two codes below replace the caller's names; any other code keeps them and is logged.
        int sqlCode = cause.getErrorCode();

        // 特殊的SQLCode，可以创建出新的 error 对象
        switch(sqlCode) {
            case -803: // 增加数据时错误:记录重复
                errName = "SQL115:增加数据时错误:记录重复";
                message = "增加数据时错误:记录重复";
                break;
            case -433: // 数据项的内容太大
                errName = "SQL116:数据项的内容太大";
                message = "数据项的内容太大";
                break;
            default:
                log.error("sql errcode = " + String.valueOf( sqlCode ));
                break;
        }

        return new TxnDataException( errName, message, cause );
    }


    // 分页语句的简单测试
    public static void main(String[] args) {
        // Three cases, each paged to rows 12 to 18: DISTINCT with ORDER BY, ORDER BY alone, and
        // DISTINCT alone.
        String str1 = "select  distinct empno,firstnme,lastname,workdept,job, bonus from employee where empno != '1' order  by empno";
        String str2 = "select  empno,firstnme,lastname,workdept,job, bonus from employee where empno != '1' order  by empno";
        String str3 = "select  distinct empno,firstnme,lastname,workdept,job, bonus from employee where empno != '1'";

        String strSql1 = getLimitString(str1, 12,18);
        String strSql2 = getLimitString(str2, 12,18);
        String strSql3 = getLimitString(str3, 12,18);

        System.out.println("str1=["+strSql1+"]");
        System.out.println("str2=["+strSql2+"]");
        System.out.println("str3=["+strSql3+"]");
    }
}
