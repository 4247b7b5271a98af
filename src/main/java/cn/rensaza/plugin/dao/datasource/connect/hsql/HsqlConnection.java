/*
 * HSQLDB implementation of the database controller, following the DB2 one. Key values come from a
 * shared per-name pool seeded from an HSQLDB sequence, read through a one-row dual table that is
 * created with the sequence when the first read fails. It also lists sequences from
 * INFORMATION_SCHEMA, pages queries with LIMIT offset count and maps HSQLDB error codes to
 * transaction exceptions. setSeqData must supply the pool map before getNextValue is called.
 */
package cn.rensaza.plugin.dao.datasource.connect.hsql;

import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.dao.ds.source.DBController;
import cn.rensaza.plugin.dao.datasource.connect.SequenceValuePool;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;

public class HsqlConnection extends DBController {
    protected HashMap seqData = null; // 当前序列号

    public HsqlConnection(String dbName, Connection conn) {
        super(dbName, conn);
    }

    /**
     * 获取当前数据库
     */
    public String getDbServer() {
        return "hsqldb";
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
     * 获取下一个序列值，如果还没有生成过该主键，则创建该主键
     */
    public long getNextValue(String seqName) throws TxnException {
        // 从当前主键值池中获得下一个累计量
        SequenceValuePool seq = getSeqData( seqName );
		long no;
        synchronized( seq ) {
			no = seq.getCurrentValue();
			// Below 1 means unseeded: the sequence value times 100 seeds the pool, so 100000 gives
			// 10000000; otherwise the stored value is returned as it is.
			if( no < 1 ) {
	            // 从数据库中获得下一批次的累计量
				no = getSequenceNextValue( seqName ) * 100;
				seq.setCurrentValue(no);
			}
		}
		return no;
    }
    
    protected SequenceValuePool getSeqData(String seqName) {
        // Lookup and insert share the map lock, so there is one pool per name; a null map makes
        // this throw NullPointerException.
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
     * 获取序列的下一个值
     *
     * @param seqName String 序列名
     * @return long 序列的下一值
     */
    private long getSequenceNextValue(String seqName) throws TxnException
    {
        StringBuffer stmt = new StringBuffer();
        stmt.append("select next value for ");
        stmt.append(seqName);
        // createSequence fills dual with one row, so this query yields a single sequence value.
        stmt.append(" from dual");

        long flowid = 0;

        // A failure such as a missing sequence or dual table triggers createSequence and one
        // retry; a failure of the retry goes to the caller.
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
        // The sequence is created before dual, and a failure here is not caught.
        String str = "CREATE SEQUENCE " + seqName +
                     " AS INTEGER START WITH 100000 INCREMENT BY 1";
        executeStatement(str);
        
        // 创建只读的 dual 表，已存在时忽略错误
        try {
            str = "create table dual( seq integer )";
            executeStatement(str);
            
            str = "insert into dual( seq ) values( 1 )";
            executeStatement(str);
            
            str = "SET TABLE DUAL READONLY TRUE";
            executeStatement(str);
        }
        catch( Throwable ex ) {
        }
    }

    /**
     * 获取全部序列名
     */
    public String[] getSequences() throws TxnException
    {
    	return getStrings("select SEQUENCE_NAME from INFORMATION_SCHEMA.SYSTEM_SEQUENCES");
    }
    
    /**
     * 返回数据库特定的分页字符串响应任意查询
     */
    public RowsetStatement getPageSqlStmt( String sql0, int startRow, int endRow )
    {
        RowsetStatement stmt = new RowsetStatement( this );

        StringBuffer result = new StringBuffer(256);

        // select LIMIT offset count ...
    	// startRow 从1开始，偏移量为 startRow-1
        result.append("select LIMIT ");
        // Rows 11 to 20 give "select LIMIT 10 10 * from ( ... )": skip 10, take 10.
        result.append(startRow-1);
        result.append(" ");
        result.append(endRow-startRow+1);
        result.append(" * from");

        result.append( " ( " );
        result.append(sql0);
        result.append( " )" );

        // Start row 1 because LIMIT has already dropped the earlier rows.
        stmt.setStartRow( 1 );
        stmt.setSqlStmt( result.toString() );
        return stmt;
    }

    public TxnException getTxnException(String errName, String message, SQLException ex) {
    	log.error( getDbName()+"==>"+ex.getMessage() );
        // -124 and -104 replace the caller's names; any other code keeps them and is logged.
        int sqlCode = ex.getErrorCode();

        // 特殊的SQLCode，可以创建出新的 error 对象
        switch(sqlCode) {
            case -124: // 数据项的内容太大
                errName = "SQL116:数据项的内容太大";
                message = "数据项的内容太大";
                break;
            case -104: // 增加数据时错误:记录重复
                errName = "SQL115:增加数据时错误:记录重复";
                message = "增加数据时错误:记录重复";
                break;
            default:
                log.error("sql errcode = " + String.valueOf( sqlCode ));
                break;
        }

        return new TxnDataException( errName, message, ex );
    }
}
