package cn.rensaza.plugin.dao.datasource.connect.sybase;

import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.dao.ds.source.DBController;
import cn.rensaza.plugin.dao.datasource.connect.SequenceValuePool;
import cn.rensaza.plugin.dao.datasource.sequence.SeqClient;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;

/**
 * 数据库连接对象
 * <p>
 * Title: 中间件平台
 * </p>
 * <p>
 * Description: Sybase数据库的JDBC连接，并解析JDBC API的各种操作
 * </p>
 */
public class SybaseConnection extends DBController {
    /**
     * Map from sequence name to SequenceValuePool. SybaseManager gives the same map to every
     * connection it creates, so all connections of one pool share the cached sequence values.
     */
    protected HashMap seqData = null;

    /**
     * 创建连接对象
     *
     * @param dbName
     *            String 数据库连接池名称
     * @param conn
     *            Connection JDBC的连接对象
     */
    public SybaseConnection(String dbName, Connection conn) {
        super(dbName, conn);
    }

    /**
     * 取当前数据库服务器类型
     *
     * @return String 数据库服务器类型
     */
    public String getDbServer() {
        return "sybase";
    }

    /**
     * 取序列的属性
     *
     * @return HashMap
     */
    public HashMap getSeqData() {
        return seqData;
    }

    /**
     * 设置序列的属性
     *
     * @param hashMap
     *            - 序列的属性
     */
    public void setSeqData(HashMap hashMap) {
        seqData = hashMap;
    }

    /**
     * 取下一个序列值
     *
     * @param pSequenceName
     *            序列名称
     * @return 下一个序列值
     * @throws TxnException
     *             发生错误
     */
    public long getNextValue(String pSequenceName) throws TxnException {

        // The pool is found or created under the lock of the map all the manager's connections
        // share. The block below then locks only that one pool, so different sequences do not
        // block each other.
        SequenceValuePool tSequenceValuePool = getSeqData(pSequenceName);
        long tsequenceNextValue = 0;
        // 同步操作
        synchronized (tSequenceValuePool) {

            // 如果内存中序列值不足，从序列服务器取值并乘以100
            tsequenceNextValue = tSequenceValuePool.getCurrentValue();
            // A value below 1 means nothing is cached yet. The server value is multiplied by 100,
            // so a server value of 1234 is cached and returned as 123400.
            if (tsequenceNextValue < 1) {

                tsequenceNextValue = getSequenceNextValue(pSequenceName) * 100;
                tSequenceValuePool.setCurrentValue(tsequenceNextValue);
            }
        }
        return tsequenceNextValue;
    }

    /**
     * 从属性表中取序列，不存在时创建
     *
     * @param pSequenceName
     *            String
     * @return SequenceValuePool
     */
    protected SequenceValuePool getSeqData(String pSequenceName) {
        // setSeqData must be called before the first lookup; with a null map this lock throws
        // NullPointerException. The map is shared by the manager's connections, so it is the lock.
        synchronized (seqData) {
            Object tSequenceValuePool = seqData.get(pSequenceName);
            if (tSequenceValuePool == null) {
                tSequenceValuePool = new SequenceValuePool(pSequenceName);
                seqData.put(pSequenceName, tSequenceValuePool);
            }
            return (SequenceValuePool) tSequenceValuePool;
        }
    }


    /**
     * 从序列服务器得到序列值
     *
     * @param pSequenceName
     *            String 序列名
     * @return long 下一个序列值
     * @throws TxnException
     *             发生错误
     */
    private long getSequenceNextValue(String pSequenceName)
            throws TxnException {
        SeqClient seqClient;
        // A new client is made for each refill. The request is keyed by this connection's pool
        // name and the sequence name.
        seqClient = new SeqClient();
        return seqClient.getSysSequence(getDbName(),
                pSequenceName);
    }

    /**
     * 创建序列
     *
     * @param pSequenceName
     *            String 序列名
     * @throws TxnException
     *             发生错误
     */
    public void createSequence(String pSequenceName) throws TxnException {
        String SQLStmt;
        // Inserts one bsequence row with svalue and sminvalue 100000, smaxvalue 0 and sincrement
        // 1. The name is placed between single quotes exactly as given.
        SQLStmt = new StringBuffer("insert into ")
                .append("bsequence")
                .append("(")
                .append("sname")
                .append(", ")
                .append("svalue")
                .append(", ")
                .append("sminvalue")
                .append(", ")
                .append("smaxvalue")
                .append(", ")
                .append("sincrement")
                .append(") values('")
                .append(pSequenceName)
                .append("', ")
                .append("100000").append(", 100000, 0, 1 )").toString();
        executeUpdate(SQLStmt);
    }

    /**
     * get all sequences from db
     *
     * @return String[]
     * @throws TxnException
     */
    public String[] getSequences() throws TxnException {
        String SQLStmt = "select " + "sname"
                + " from " + "bsequence";

        // Returns one sname per bsequence row, with no filter or ordering.
        return getStrings(SQLStmt);
    }

    /**
     * 创建分页的SQL包装类
     *
     * @param pSQL
     *            String
     * @param pStartRow
     *            int
     * @param pEndRow
     *            int
     * @return RowsetStatement
     */
    public DBController.RowsetStatement getPageSqlStmt(String pSQL, int pStartRow,
                                                   int pEndRow) {
        // Only the start row and the unchanged SQL text are stored in the wrapper.
        DBController.RowsetStatement ps = new DBController.RowsetStatement(this);
        ps.setStartRow(pStartRow);
        ps.setSqlStmt(pSQL);
        return ps;
    }

    /**
     * 根据SQL取得自定义异常
     *
     * @param pSQLCode
     *            String
     * @param pMessage
     *            String
     * @return TxnException
     */
    public TxnException getTxnException(String pSQLCode, String pMessage, SQLException sqlex) {
        log.error(sqlex.getMessage());
        String tSQLCode = pSQLCode;
        String tMessage = pMessage;
        int errcode = sqlex.getErrorCode();
        // Only codes 548 and 220 get their own messages. Any other code keeps the caller's
        // pSQLCode and pMessage, and only the number is logged. The SQLException is always kept as the
        // cause.
        switch (errcode) {
            case 548: // 记录重复
                tSQLCode = "SQL115:增加数据时错误:记录重复";
                tMessage = "增加数据时错误:记录重复";
                break;
            case 220: // 数据项的内容太大
                tSQLCode = "SQL116:数据项的内容太大";
                tMessage = "数据项的内容太大";
                break;
            default:
                log.error("sql errcode = "+ String.valueOf(errcode));
        }
        return new TxnDataException(tSQLCode, tMessage, sqlex);
    }

}
