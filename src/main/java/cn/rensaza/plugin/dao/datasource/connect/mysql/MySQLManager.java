/*
 * Creates MySQL connections and column definitions for the data source, and at init starts the
 * sequence server for this database. Each manager owns one sequence map, and every MySQLConnection
 * it returns is given that same map, so sequence pools are shared among all connections of one
 * manager. getColumnStmt turns a numeric type code plus length and scale into a MySQL column
 * clause.
 */
package cn.rensaza.plugin.dao.datasource.connect.mysql;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.ipc.IpcManager;
import cn.rensaza.common.dao.ds.source.DBController;
import cn.rensaza.plugin.dao.datasource.db.ConnectSourceImpl;
import cn.rensaza.plugin.dao.datasource.sequence.SeqServer;

import java.sql.Connection;
import java.util.HashMap;

/**
 * MySQL的数据库管理类
 */

public class MySQLManager extends ConnectSourceImpl {
    /**
     * Shared by every connection this manager creates; the connections lock it when they look up
     * or add pools.
     */
    private HashMap seqData = new HashMap();

    public MySQLManager() {
        super();
    }

    /**
     * 组件的初始化
     *
     * @throws TxnException
     */
    public void init() throws TxnException {
        // Base initialisation runs first, and getDbName() is read only after it, so the server is
        // registered under the name the base setup leaves.
        super.init();
        // This starts the IPC server under this database's name and passes this manager to it.
        IpcManager.startServer(getDbName(), SeqServer.class, this);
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
        MySQLConnection connection = new MySQLConnection(dbName, conn);
        // A new wrapper is built on each call, but the shared map is attached so sequence pools
        // outlive the individual connection.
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
            // The output is four spaces, the column name, two spaces, the type and an optional "
            // not null"; for example ("ID", 5, 300, 0, true) gives "    ID  text not null".
            StringBuffer results = new StringBuffer();
            results.append("    ");
            results.append(columnName);

            results.append("  ");

            switch (dataType) {
            case 1:
                results.append("integer");
                break;
            case	2:
                results.append("bigint");
                break;
            // Code 3 is numeric with precision and, only when above 0, scale: length 12 with
            // fraction 2 gives numeric(12, 2), and fraction 0 gives numeric(12).
            case	3:
                results.append("numeric");
                results.append("(");
                results.append(String.valueOf(length));

                if (fractionLength > 0) {
                    results.append(", ");
                    results.append(String.valueOf(fractionLength));
                }

                results.append(")");
                break;
            case	4:
                results.append("char(");
                results.append(String.valueOf(length));
                results.append(")");

                break;
            // Code 5 picks the type by length: up to 255 a varchar of that length, then text up to
            // 65535, mediumtext up to 16777215, and longtext beyond.
            case	5:
                if (length <= 255)
                    {
                      results.append("varchar(");
                      results.append(String.valueOf(length));
                      results.append(")");
                    }
                  else if (length <= 65535)
                    results.append("text");
                  else if (length <= 16777215)
                    results.append("mediumtext");
                  else
                    results.append("longtext");
                break;
            // Codes 6, 7 and 8 have fixed widths and ignore length.
            case	6:
                results.append("char(8)");
                break;
            case	7:
                results.append("char(14)");
                break;
            case	8:
                results.append("varchar(32)");
                break;
            // Code 9 uses the same length tiers for binary types, from tinyblob to longblob.
            case	9:
                if (length <= 255)
                    results.append("tinyblob");
                  else if (length <= 65535)
                    results.append("blob");
                  else if (length <= 16777215)
                    results.append("mediumblob");
                  else
                    results.append("longblob");
                break;
            // Any other code is treated like code 5.
            default:
                if (length <= 255)
                    {
                      results.append("varchar(");
                      results.append(String.valueOf(length));
                      results.append(")");
                    }
                  else if (length <= 65535)
                    results.append("text");
                  else if (length <= 16777215)
                    results.append("mediumtext");
                  else
                    results.append("longtext");
                break;
            }

            if (notNull) {
                results.append(" not null");
            }

            return results.toString();
        }
}
