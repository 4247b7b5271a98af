/*
 * Wraps a MySQL connection for the data layer. It names the server type, hands out sequence
 * numbers, builds limit-based page queries and turns SQL errors into TxnDataException.
 * getNextValue keeps one SequenceValuePool per sequence name in a map that setSeqData must supply,
 * and MySQLManager gives every connection it creates the same map, so these pools are shared
 * across its connections. When a pool has no usable value, a new base is fetched from the remote
 * sequence server through SeqClient. Sequence names are kept as rows of the bsequence table, which
 * createSequence writes and getSequences reads.
 */
package cn.rensaza.plugin.dao.datasource.connect.mysql;

import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.dao.ds.source.DBController;
import cn.rensaza.plugin.dao.datasource.connect.SequenceValuePool;
import cn.rensaza.plugin.dao.datasource.sequence.SeqClient;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;

/**
 * mysql的连接处理类
 */
public class MySQLConnection extends DBController {

    /**
     * 每个数据库的序列值
     */
    protected HashMap seqData = null;

    /**
     * 构造函数，初始化连接对象
     * @param dbName String
     * @param conn Connection
     */
    public MySQLConnection(String dbName, Connection conn) {
        super(dbName, conn);
    }

    /**
     * 取得数据库服务器的类型
     *
     * @return String
     */
    public String getDbServer() {
        return "mysql";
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
     * 取得一个序列值的对象
     *
     * @param seqName String
     *
     * @return SequenceValuePool
     */
    protected SequenceValuePool getSeqData(String seqName) {
        // Locking the shared map makes lookup-and-insert atomic, so two connections asking for a
        // new name get the same pool. setSeqData must have been called first, since synchronizing
        // on a null map throws NullPointerException.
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
     * 取得下一个序列值
     * @param seqName String
     * @return long
     * @throws TxnException
     */
    public long getNextValue(String seqName) throws TxnException {
        SequenceValuePool seq = getSeqData(seqName);
        long no;
        // Only this pool is locked here, so different sequence names proceed in parallel. A value
        // below 1 means a fresh base is needed; a server value of 100005 is stored as 10000500.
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
     * 从远端序列服务器获取序列值
     * @param seqName String
     * @return long
     * @throws TxnException
     */
    private long getSequenceNextValue(String seqName) throws TxnException {
        SeqClient factory = new SeqClient();
        return factory.getSysSequence(getDbName(), seqName);
    }

    /**
     * 创建一个新的序列号 插入的初始值100000
     * @param seqName String
     * @throws TxnException
     */
    public void createSequence(String seqName) throws TxnException {
        // Adds a row with current and minimum value 100000, maximum 0 and increment 1; the name is
        // placed into the statement text as given.
        String str = new StringBuffer().append("insert into " +
                                               "bsequence(sname, svalue, sminvalue, smaxvalue, " +
                                               "sincrement) ").append("values(").append(
                "'").
                append(seqName).append("', 100000,").
                append(" 100000, 0, 1 )").toString();
        executeUpdate(str);
    }

    /**
     * 查找所有的序列号
     * @return String[]
     * @throws TxnException
     */
    public String [] getSequences() throws TxnException {
        return getStrings("select sname from bsequence");
    }

    /**
     * 构造分页的查询语句
     * @param sql String
     * @param startRow int
     * @param endRow int
     * @return RowsetStatement
     */
    public RowsetStatement getPageSqlStmt(String sql,
                                              int startRow, int endRow) {
        RowsetStatement stmt = new RowsetStatement(this);

        // Turns the 1-based inclusive startRow into a 0-based offset: startRow 11 and endRow 20
        // give offset 10 and maxRow 10, that is "limit 10, 10".
        startRow--;

        int maxRow = endRow - startRow;
        stmt.setSqlStmt(formatPageSqlStmt(sql, startRow, maxRow));
        return stmt;
    }

    private String formatPageSqlStmt(String sql, int startRow,
                                     int maxRow) {
        StringBuffer result = new StringBuffer(sql.length() + 20);
        result.append(sql);
        result.append(" limit ");
        // With startRow 1 the offset is 0 and is left out, giving just "limit endRow".
        if (startRow > 0) {
            result.append(startRow);
            result.append(", ");
        }
        result.append(maxRow);
        sql = result.toString();
        log.debug("sql0=" + sql);
        return sql;
    }

    /**
     * 取得对应的异常类
     * @param errName String
     * @param message String
     * @param cause SQLException
     * @return TxnException
     */
    public TxnException getTxnException(String errName, String message,
                                        SQLException cause) {
        this.log.error(cause.getMessage());
        int sqlCode = cause.getErrorCode();

        this.log.error("sql errcode = " + String.valueOf(sqlCode));
        // Known error codes replace the caller's name and message. Codes 0 and 1406 both map to
        // the too-large error and 1062 maps to the duplicate-record error; any other code keeps
        // what the caller passed.
        switch (sqlCode) {
        case 0:
            errName = "SQL116:数据项的内容太大";
            message = "数据项的内容太大";
            break;
        case 1406:
            errName = "SQL116:数据项的内容太大";
            message = "数据项的内容太大";
            break;
        case 1062:
            errName = "SQL115:增加数据时错误:记录重复";
            message = "增加数据时错误:记录重复";
            break;
        }

        return new TxnDataException(errName, message, cause);
    }
}
