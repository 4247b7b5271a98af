/*
 * Creates Sybase connection wrappers for one pool, gives every wrapper the same sequence map, and
 * builds Sybase column definitions for table scripts. init runs the parent initialization and then
 * starts a sequence server under this pool's name, passing this manager in. Because getConnection
 * hands each new SybaseConnection the single map held here, all connections from this manager
 * share both the cached sequence pools and the lock that guards them.
 */
package cn.rensaza.plugin.dao.datasource.connect.sybase;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.ipc.IpcManager;
import cn.rensaza.common.dao.ds.source.DBController;
import cn.rensaza.plugin.dao.datasource.db.ConnectSourceImpl;
import cn.rensaza.plugin.dao.datasource.sequence.SeqServer;

import java.sql.Connection;
import java.util.HashMap;

/**
 * <p>
 * Title: 序列服务器管理器
 * </p>
 * <p>
 * Description: 维护针对各数据库的序列服务器。同时维护本地的序列属性表
 * </p>
 */
public class SybaseManager extends ConnectSourceImpl {
    /**
     * Created with the manager, so it is never null when getConnection passes it on;
     * SybaseConnection locks on this map and would fail on a null one.
     */
    private HashMap seqData = new HashMap();

    /**
     * 初始化序列服务器和本地序列
     * @throws TxnException 系统发生错误
     */
    public void init() throws TxnException {
        // The sequence server is started only if the parent initialization returns without
        // throwing.
        super.init();
        // 初始化序列服务器
        IpcManager.startServer(getDbName(), SeqServer.class, this);
    }

    /**
     * 获得该代码表对应的连接对象
     * @param name String
     * @param conn Connection
     * @return DBController
     * @throws TxnException
     */
    public DBController getConnection(String name, Connection conn) throws
            TxnException {
        SybaseConnection tConnection = new SybaseConnection(name, conn);
        tConnection.setSeqData(seqData);
        return tConnection;
    }

    /**
     * 取得表字段创建脚本
     * @param pColName String 字段名称
     * @param pColType int  字段类型代码
     * @param pColLength int 字段长度
     * @param pColScale int 字段小数位长度
     * @param pNotNull boolean 字段是否不能为空
     * @return String 字段创建脚本
     */
    public String getColumnStmt(String pColName, int pColType, int pColLength,
                                int pColScale, boolean pNotNull) {
        StringBuffer tResult = new StringBuffer();
        tResult.append("    ").append(pColName).append("  ");
        // Example: code 3 with length 12 and scale 2 gives "decimal(12, 2)", while scale 0 gives
        // "decimal(12)". Codes outside 1 to 9 fall back to varchar with the given length.
        switch (pColType) {
        case 1:
            tResult.append("integer");
            break;
        case 2:
            tResult.append("bigint");
            break;
        case 3:
            tResult.append("decimal(").append(String.valueOf(pColLength));
            if (pColScale > 0) {
                tResult.append(", ").append(String.valueOf(pColScale));
            }
            tResult.append(")");
            break;
        case 4:
            tResult.append("char(").append(String.valueOf(pColLength)).append(")");
            break;
        case 5:
            tResult.append("varchar(").append(String.valueOf(pColLength)).append(")");
            break;
        case 6:
            tResult.append("char(8)");
            break;
        case 7:
            tResult.append("char(14)");
            break;
        case 8:
            tResult.append("varchar(32)");
            break;
        case 9: // sybase大字段特别对待
            tResult.append("long binary");
            break;
        default:
            tResult.append("varchar(").append(String.valueOf(pColLength)).append(")");
        }
        if (pNotNull) {
            tResult.append(" not null");
        }
        return tResult.toString();
    }
}
