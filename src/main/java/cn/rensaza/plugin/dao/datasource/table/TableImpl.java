/*
 * Implements a database table description on top of DaoTable. It turns configuration entries into
 * concrete column, key, index, SQL-function and where-condition objects. It builds default insert,
 * update, create-table and export SQL text, and runs SQL through a DBController looked up by the
 * table's database name. Every query follows one path: get a connection, open a forward-only
 * read-only Statement, execute, copy each row into a DataBus keyed by the column's Java name (or
 * the lower-cased column name when no column matches), then close the ResultSet and Statement.
 * init must run before the get/delete/history helpers, since they use function objects it creates.
 */
package cn.rensaza.plugin.dao.datasource.table;

import cn.rensaza.common.component.array.StringArray;
import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.Recordset;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.dao.ds.ConnectFactory;
import cn.rensaza.common.dao.ds.source.ConnectSource;
import cn.rensaza.common.dao.ds.source.ConnectSourceFactory;
import cn.rensaza.common.dao.ds.source.DBController;
import cn.rensaza.common.dao.func.SqlStatement;
import cn.rensaza.common.dao.iface.DaoColumn;
import cn.rensaza.common.dao.iface.DaoConfigFunction;
import cn.rensaza.common.dao.iface.DaoForeignKey;
import cn.rensaza.common.dao.iface.DaoIndex;
import cn.rensaza.common.dao.iface.DaoPrimaryKey;
import cn.rensaza.common.dao.iface.DaoTable;
import cn.rensaza.common.dao.iface.DaoWhereClause;
import cn.rensaza.common.dao.iface.DaoWhereColumn;
import cn.rensaza.plugin.dao.datasource.table.column.ColumnBinary;
import cn.rensaza.plugin.dao.datasource.table.column.ColumnDate;
import cn.rensaza.plugin.dao.datasource.table.column.ColumnDecimal;
import cn.rensaza.plugin.dao.datasource.table.column.ColumnInteger;
import cn.rensaza.plugin.dao.datasource.table.column.ColumnLong;
import cn.rensaza.plugin.dao.datasource.table.column.ColumnString;
import cn.rensaza.plugin.dao.datasource.table.column.ColumnTime;
import cn.rensaza.plugin.dao.datasource.table.column.ColumnTimestamp;
import cn.rensaza.plugin.dao.datasource.table.column.ColumnVarchar;
import cn.rensaza.plugin.dao.datasource.table.function.SqlProcedure;
import cn.rensaza.plugin.dao.datasource.table.function.SqlStatistic;
import cn.rensaza.plugin.dao.datasource.table.function.modify.SqlDelete;
import cn.rensaza.plugin.dao.datasource.table.function.modify.SqlInsert;
import cn.rensaza.plugin.dao.datasource.table.function.modify.SqlUpdate;
import cn.rensaza.plugin.dao.datasource.table.function.prepare.PrepareInsert;
import cn.rensaza.plugin.dao.datasource.table.function.prepare.PrepareUpdate;
import cn.rensaza.plugin.dao.datasource.table.function.select.SelectColumn;
import cn.rensaza.plugin.dao.datasource.table.function.select.SqlRowset;
import cn.rensaza.plugin.dao.datasource.table.function.select.SqlSelect;
import cn.rensaza.plugin.dao.datasource.table.sql.TableDelete;
import cn.rensaza.plugin.dao.datasource.table.sql.TableHistoryRowset;
import cn.rensaza.plugin.dao.datasource.table.sql.TableSelect;
import cn.rensaza.plugin.dao.datasource.table.where.DefaultWhereClause;
import cn.rensaza.plugin.dao.datasource.table.where.ExactAndClause;
import cn.rensaza.plugin.dao.datasource.table.where.ExactRuleClause;
import cn.rensaza.plugin.dao.datasource.table.where.RowsetAndClause;
import cn.rensaza.plugin.dao.datasource.table.where.RowsetRuleClause;
import cn.rensaza.plugin.dao.datasource.table.where.column.BetweenItem;
import cn.rensaza.plugin.dao.datasource.table.where.column.EndLikeItem;
import cn.rensaza.plugin.dao.datasource.table.where.column.EqItem;
import cn.rensaza.plugin.dao.datasource.table.where.column.EqNullItem;
import cn.rensaza.plugin.dao.datasource.table.where.column.GeItem;
import cn.rensaza.plugin.dao.datasource.table.where.column.GtItem;
import cn.rensaza.plugin.dao.datasource.table.where.column.InItem;
import cn.rensaza.plugin.dao.datasource.table.where.column.LeItem;
import cn.rensaza.plugin.dao.datasource.table.where.column.LikeItem;
import cn.rensaza.plugin.dao.datasource.table.where.column.LtItem;
import cn.rensaza.plugin.dao.datasource.table.where.column.NeItem;
import cn.rensaza.plugin.dao.datasource.table.where.column.NeNullItem;
import cn.rensaza.plugin.dao.datasource.table.where.column.StartLikeItem;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * The factory methods map configuration strings to the concrete classes in this plugin, and the
 * where-clause methods do the same for conditions. An unrecognised data type, function type or
 * operator falls back to a string column, a select function or an equality condition.
 */
public class TableImpl extends DaoTable {
    /**
     * 按主键查询函数
     */
    private TableSelect selectFunction = null;

    /**
     * 按主键删除记录函数
     */
    private TableDelete deleteFunction = null;

    /**
     * 按主键查询历史记录函数
     */
    private TableHistoryRowset historyLogFunction = null;

    /**
     * 加载配置信息到内存中
     *
     * @param conf 数据库表的配置信息
     * @throws TxnException
     */
    public void init(DataBus conf) throws TxnException {
        // The parent initialisation runs first. The primaryKey, defaultFilter and columns fields
        // used here and in later methods are inherited from DaoTable and are not set in this
        // method.
        super.init(conf);

        // A default where clause built from every primary-key column is installed only when a
        // primary key with a column list is configured. Otherwise whereFactory keeps whatever the
        // parent left there.
        if (this.primaryKey != null) {
            DaoColumn[] keys = primaryKey.getColumnList();

            if (keys != null) {
                //----- 增加默认的条件子句
                this.whereFactory = new DefaultWhereClause();
                this.whereFactory.setDefaultFilter(defaultFilter);

                for (int ii = 0; ii < keys.length; ii++) {
                    // The function argument is null because this clause is built for the table
                    // itself rather than for any configured SQL function.
                    this.whereFactory.addWhereColumn(null, keys[ii]);
                }
            }
        }

        // These helpers are created only after the table is initialised. getRecord and
        // deleteRecord delegate to them, so those calls depend on init having run.
        this.selectFunction = new TableSelect(this);
        this.deleteFunction = new TableDelete(this);

        // The history helper is built only when the backup flag is set, so both getHistoryLog
        // overloads depend on that configuration.
        if (isBackupFlag()) {
            this.historyLogFunction = new TableHistoryRowset(this);
        }
    }

    /**
     * 返回操作的数据库连接。
     *
     * @return 数据库连接对象(连接级对象)
     */
    public DBController getConnection() throws TxnException {
        // Connections are requested by the table's configured database name, so tables bound to
        // different databases get connections from different sources.
        DBController conn = ConnectFactory.getInstance().getConnection(getDbName());

        // A null connection is turned into TxnDataException SQL103, so callers of getConnection
        // never receive null.
        if (conn == null) {
            throw new TxnDataException("SQL103:取数据库连接错误",
                    "申请数据库连接时错误");
        }

        return conn;
    }

    /**
     * 生成缺省的插入语句
     *
     * @param request 请求报文内的属性信息
     * @param data    请求报文内的业务数据信息
     * @return 生成的插入语句
     * @throws TxnException
     */
    public String getDefaultInsertClause(TxnContext request, DataBus data)
            throws TxnException {
        // vals stays null until the first non-null column is found. That null check doubles as the
        // first-column test that decides whether a separator goes into both lists.
        StringBuffer vals = null;

        StringBuffer str = new StringBuffer("insert into ");
        str.append(getTableName());
        str.append("( ");

        for (int i = 0; i < columns.size(); i++) {
            DaoColumn column = columns.get(i);

            // Each column reads its own value from the request attributes and the data bus. For
            // example, columns A=1, B=null, C=2 give the column list A, C and the formatted values
            // of 1 and 2 in the same order.
            String value = column.getItemValue(request, data);

            //------- 如果字段的值是空值,则不设置字段信息(由缺省值生成空值)
            if (value != null) {
                if (vals == null) {
                    vals = new StringBuffer();
                } else {
                    str.append(", ");
                    vals.append(", ");
                }

                str.append(column.getColumnName());

                // formatValue gives the literal text for the value, so the SQL form of each value
                // is decided by the column's type class, not here.
                vals.append(column.formatValue(value));
            }
        }

        str.append(") values (");
        str.append(vals);
        str.append(" )");

        return str.toString();
    }

    /**
     * 生成缺省的修改语句
     *
     * @param request 请求报文内的属性信息
     * @param data    请求报文内的业务数据信息
     * @return 生成的修改语句
     * @throws TxnException
     */
    public String getDefaultUpdateClause(TxnContext request, DataBus data)
            throws TxnException {
        StringBuffer str = new StringBuffer("update ");
        str.append(getTableName());
        str.append(" set ");

        for (int i = 0; i < columns.size(); i++) {
            // Unlike the insert builder, every configured column is written, so the separator
            // depends only on the loop index.
            if (i != 0) {
                str.append(", ");
            }

            DaoColumn column = columns.get(i);

            String value = column.getItemValue(request, data);

            str.append(column.getColumnName());
            str.append(" = ");

            // A missing value becomes an explicit SQL null, so an update with partial data clears
            // the columns it leaves out. For example, A=1 with B absent gives "set A = <formatted
            // 1>, B = null".
            if (value != null) {
                str.append(column.formatValue(value));
            } else {
                str.append("null");
            }
        }

        // The condition comes from the table's where factory, which init sets to the primary-key
        // clause when a key is configured.
        String whereClause = getDefaultWhereClause(request, data);

        // An update without a condition would change every row of the table, so a null or empty
        // clause stops here with SQL114.
        if ((whereClause == null) || (whereClause.length() == 0)) {
            throw new TxnDataException("SQL114:没有生成条件子句",
                    "修改语句没有定义查询条件");
        }

        str.append(" where ");
        str.append(whereClause);

        return str.toString();
    }

    /**
     * 按主键查询数据库表的记录
     *
     * @param primaryKey 主键字段的列表,用逗号分隔
     * @return 返回的记录
     * @throws TxnException
     */
    public DataBus getRecord(String primaryKey) throws TxnException {
        // Both getRecord overloads hand off to the same TableSelect instance created in init.
        return this.selectFunction.getRecord(primaryKey);
    }

    /**
     * 按主键查询数据库表的记录
     *
     * @param primaryKey 主键字段信息
     * @return 返回的记录
     * @throws TxnException
     */
    public DataBus getRecord(DataBus primaryKey) throws TxnException {
        return selectFunction.getRecord(primaryKey);
    }

    /**
     * 由主键删除数据库表的记录
     *
     * @param primaryKey 主键字段的列表
     * @return 删除操作的返回值
     * @throws TxnException
     */
    public int deleteRecord(String primaryKey) throws TxnException {
        // Deletion by key goes through the TableDelete built in init, and its return value is
        // passed back unchanged.
        return deleteFunction.deleteRecord(primaryKey);
    }

    /**
     * 由主键删除数据库表的记录
     *
     * @param primaryKey 主键字段信息
     * @return 删除操作的返回值
     * @throws TxnException
     */
    public int deleteRecord(DataBus primaryKey) throws TxnException {
        return deleteFunction.deleteRecord(primaryKey);
    }

    /**
     * 按主键查询历史记录集
     *
     * @param primaryKey 主键字段的列表
     * @return 返回的记录集
     * @throws TxnException
     */
    public Recordset getHistoryLog(String primaryKey) throws TxnException {
        // historyLogFunction is assigned only in init, and only when the backup flag is on.
        return historyLogFunction.getRecordset(primaryKey);
    }

    /**
     * 按主键查询历史记录集
     *
     * @param txnContext 交易上下文
     * @param inputNode  输入节点
     * @param outputNode 输出节点
     * @return 查询结果
     * @throws TxnException
     */
    public int getHistoryLog(TxnContext txnContext, String inputNode,
                             String outputNode)
            throws TxnException {
        // This overload works on named nodes of the transaction context, and its int result is
        // whatever the history helper returns.
        return historyLogFunction.getRecordset(txnContext, inputNode, outputNode);
    }

    /**
     * 由当前记录集取某字段的字段值
     *
     * @param data   保存查询的结果
     * @param name   取字段的名称
     * @param row    已经执行的查询语句返回的结果集
     * @param idx    需要取的字段的记录集下标
     * @throws TxnException
     */
    private void getValueFromResultSet(DataBus data, String name,
                                       ResultSet row, int idx)
            throws TxnException {
        String value;

        try {
            // Every column type is read as text through getString, so numbers and dates arrive in
            // the driver's string form.
            value = row.getString(idx);
        } catch (SQLException e) {
            throw new TxnDataException("SQL119:从记录中取数据时错误",
                    "取字段[" + name + "]的数据时错误", e);
        }

        // Values are trimmed, and SQL null becomes an empty string, so callers cannot tell null
        // from blank. For example, a padded value "ab   " is stored as "ab".
        if (value != null) {
            value = value.trim();
        } else {
            value = "";
        }

        data.setValue(name, value);
    }

    /**
     * 取结果集的字段列表(java名称)
     *
     * @param row 已经执行的查询语句返回的结果集
     * @return 结果集对应的所有字段名称的Java名称列表
     * @throws TxnException
     */
    private String[] getResultSetFieldList(ResultSet row) throws TxnException {
        try {
            ResultSetMetaData recordInfo = row.getMetaData();

            int itemNumber = recordInfo.getColumnCount();
            String[] itemNames = new String[itemNumber];

            for (int i = 0; i < itemNumber; i++) {
                // JDBC column indexes start at 1, hence i + 1. The name is lower-cased before the
                // lookup, so USER_NAME becomes user_name and is then replaced by the matching
                // column's Java name.
                String fieldName = recordInfo.getColumnName(i + 1).toLowerCase();

                //----- 取字段的JAVA名称
                DaoColumn itemInfo = getColumn(fieldName);

                // Result columns not described in the table configuration are kept under their
                // lower-cased database name instead of being dropped.
                if (itemInfo == null) {
                    itemNames[i] = fieldName;
                } else {
                    itemNames[i] = itemInfo.getJavaName();
                }
            }

            return itemNames;
        } catch (SQLException e) {
            throw new TxnDataException("SQL110:执行查询语句返回的结果集错误",
                    "从记录集中获取字段列表时错误", e);
        }
    }

    /**
     * 取当前记录对应的所有字段的值到DataBus中
     *
     * @param row  已经执行的查询语句返回的结果集
     * @param data 保存查询的结果
     * @throws TxnException
     */
    private void saveSelect2DataBus(ResultSet row, DataBus data)
            throws TxnException {
        // i is declared outside the loop so that the catch block can name the field that failed.
        int i = 0;

        // Only the current row is read and next() is never called here, so the result set must
        // already stand on a row.
        String[] itemNames = getResultSetFieldList(row);

        try {
            for (i = 0; i < itemNames.length; i++) {
                getValueFromResultSet(data, itemNames[i], row, i + 1);
            }
        } catch (TxnException e) {
            e.addMessage("从记录集中获取字段[" + itemNames[i] + "]时错误");
            throw e;
        }
    }

    /**
     * 从当前记录开始取所有记录的字段值到记录集中
     *
     * @param row  已经执行的查询语句返回的结果集
     * @param pageRows 最大的记录个数, 如果<=0则无限制
     * @return 保存查询结果的记录集
     * @throws TxnException
     */
    private Recordset saveRowset2DataBus(ResultSet row, int pageRows)
            throws TxnException {
        // The current row is consumed before next() is called, so the result set must already
        // stand on its first record when this method is entered.
        Recordset list = new Recordset();

        String[] itemNames = getResultSetFieldList(row);

        int i = 0;
        int num = 0;

        boolean rc = true;
        DataBus data;

        while (rc) {
            // num counts the rows added so far, so the page check after each add stops at exactly
            // pageRows. For example, pageRows 10 returns ten records and calls next() only nine
            // times.
            num ++;
            data = new DataBus();

            try {
                for (i = 0; i < itemNames.length; i++) {
                    getValueFromResultSet(data, itemNames[i], row, i + 1);
                }
            } catch (TxnException e) {
                e.addMessage("从记录集中获取字段[" + itemNames[i] + "]时错误");
                throw e;
            }

            list.add(data);

            // A pageRows of zero or less disables the cap, and reading continues until next()
            // returns false.
            if ((pageRows > 0) && (num >= pageRows)) {
                break;
            }

            try {
                rc = row.next();
            } catch (SQLException e) {
                throw new TxnDataException("SQL110:执行查询语句返回的结果集错误",
                        "查询到的记录集有错误", e);
            }
        }

        return list;
    }

    /**
     * 由SQL语句执行查询
     *
     * @param sqlStmt 查询语句
     * @param result  保存查询的结果
     * @param outputNode 查询的结果的接收节点, 为空时直接保存到result中
     * @return 查询成功时返回1
     * @throws TxnException
     */
    public int executeSelect(String sqlStmt, DataBus result, String outputNode)
            throws TxnException {
        DataBus data;
        try {
            // With no output node the fields go straight into result; otherwise they go into that
            // child record.
            if (outputNode == null) {
                data = result;
            } else {
                data = result.getRecord(outputNode);
            }
        } catch (TxnException e) {
            // If the child record cannot be fetched, a fresh DataBus is created and stored under
            // outputNode so that the row still has a destination.
            data = new DataBus();

            result.put(outputNode, data);
        }

        DBController conn = getConnection();
        // Forward-only, read-only statements are enough because rows are read once, in order.
        Statement stmt = conn.getStatement(ResultSet.TYPE_FORWARD_ONLY,
                ResultSet.CONCUR_READ_ONLY);
        ResultSet row = null;

        try {
            // If execution fails, the statement is closed here because the finally block below has
            // not been entered yet. The SQL text is appended to the error message before it is
            // rethrown.
            row = conn.executeSelect(stmt, sqlStmt);
        } catch (TxnException e) {
            conn.closeStatement(stmt);

            e.addMessage("执行SQL语句[" + sqlStmt + "]时错误");
            throw e;
        }

        try {
            // Only one row is copied. The finally block closes the result set and the statement
            // whether or not copying succeeds.
            saveSelect2DataBus(row, data);
        } catch (TxnException e) {
            throw e;
        } finally {
            conn.closeResultSet(row);
            conn.closeStatement(stmt);
        }

        // The return value is always 1 on success; failures are reported by exception, not by the
        // value.
        return 1;
    }

    /**
     * 由SQL语句执行查询
     *
     * @param sqlStmt 查询语句
     * @param result  保存查询的结果
     * @param outputNode 查询的结果的接收节点
     * @return rc 查询成功, 并且找到的记录个数
     * @throws TxnException
     */
    public int executeRowset(String sqlStmt, DataBus result, String outputNode)
            throws TxnException {
        int num = 0;

        DBController conn = getConnection();
        Statement stmt = conn.getStatement(ResultSet.TYPE_FORWARD_ONLY,
                ResultSet.CONCUR_READ_ONLY);
        ResultSet row = null;

        try {
            // Same execute and cleanup split as executeSelect: the statement is closed in the
            // catch when execution fails, and in finally after reading.
            row = conn.executeRowset(stmt, sqlStmt);
        } catch (TxnException e) {
            conn.closeStatement(stmt);

            e.addMessage("执行SQL语句[" + sqlStmt + "]时错误");
            throw e;
        }

        try {
            // Passing 0 reads every remaining row with no page limit, and the number of records
            // read becomes the return value.
            Recordset list = saveRowset2DataBus(row, 0);
            num = list.size();

            result.addRecord(outputNode, list);
        }catch (TxnException e) {
            // The failure is logged at info level and rethrown; the finally block still closes the
            // cursor and the statement.
            log.info("保存数据时错误", e);
            throw e;
        } finally {
            conn.closeResultSet(row);
            conn.closeStatement(stmt);
        }

        return num;
    }

    /**
     * 由SQL语句执行查询
     *
     * @param sqlStmt 查询语句
     * @param result  保存查询的结果
     * @param startRow 开始输出的记录下标, 如果<1则取节点的start-row属性(缺省为1)
     * @param maxRows 最大的记录个数, 如果<1则取节点的page-row属性
     * @param outputNode 查询的结果的接收节点
     * @return rc 查询成功, 并且找到的记录个数
     * @throws TxnException
     */
    public int executeRowset(String sqlStmt, TxnContext result,
                             String outputNode, int startRow, int maxRows)
            throws TxnException {
        // When the caller gives no valid start row, the node's start-row attribute is used, and a
        // missing, unparsable or non-positive attribute leaves 1. For example, startRow 0 with
        // attribute "21" gives 21, while attribute "abc" gives 1.
        if (startRow < 1) {
            startRow = 1;

            String attr = result.getAttribute(outputNode, "start-row");

            if (attr != null) {
                try {
                    startRow = Integer.parseInt(attr);

                    if (startRow < 1) {
                        startRow = 1;
                    }
                } catch (Exception e) {
                }
            }
        }

        // maxRows falls back to the page-row attribute. If that attribute is missing, unparsable
        // or below 1, maxRows stays below 1 and the read below has no limit. For example, maxRows
        // 0 with page-row "10" gives 10.
        if (maxRows < 1) {
            String attr = result.getAttribute(outputNode, "page-row");

            if (attr != null) {
                try {
                    maxRows = Integer.parseInt(attr);
                } catch (Exception e) {
                }
            }
        }

        ResultSet row = null;
        DBController conn;
        Statement stmt;

        conn = getConnection();
        stmt = conn.getStatement(ResultSet.TYPE_FORWARD_ONLY,
                ResultSet.CONCUR_READ_ONLY);

        int num;

        try {
            // startRow and maxRows are passed to the connection, and saveRowset2DataBus caps the
            // read again at maxRows. So at most maxRows records are kept when maxRows is positive.
            row = conn.executeRowset(stmt, sqlStmt, startRow, maxRows);
            num = 0;
        } catch (TxnException e) {
            conn.closeStatement(stmt);

            e.addMessage("执行SQL语句[" + sqlStmt + "]时错误");
            throw e;
        }

        try {
            Recordset list = saveRowset2DataBus(row, maxRows);
            num = list.size();

            // The list is stored under outputNode with put, whereas the DataBus overload uses
            // addRecord.
            result.put(outputNode, list);
        }catch (TxnException e) {
            log.info("保存数据时错误", e);
            throw e;
        } finally {
            conn.closeResultSet(row);
            conn.closeStatement(stmt);
          }

        // The effective paging values are written back to the node, for example start-row "21" and
        // page-row "10", where this method reads them on a later call. primary-key receives the
        // key's Java name, or null when the table has no primary key.
        result.setAttribute(outputNode, "start-row", String.valueOf(startRow));
        result.setAttribute(outputNode, "page-row", String.valueOf(maxRows));
        result.setAttribute(outputNode, "primary-key", this.primaryKey == null ? null : this.primaryKey.getPrimaryJavaName());

        return num;
    }

    /**
     * 由SQL语句执行修改操作
     *
     * @param sqlStmt 修改语句
     * @return 修改操作的返回值
     * @throws TxnException
     */
    public int executeUpdate(String sqlStmt) throws TxnException {
        // Runs the statement directly on the connection and returns its result unchanged.
        DBController conn = getConnection();

        return conn.executeUpdate(sqlStmt);
    }

    /**
     * 执行批操作
     *
     * @param sqlStmt 批SQL语句的数组
     * @return 各语句返回的非负记录个数之和
     * @throws TxnException
     */
    public int executeBatch(SqlStatement[] sqlStmt) throws TxnException {
        int num = 0;
        String[] sqlStmts = new String[sqlStmt.length];
        int i;

        for (i = 0; i < sqlStmt.length; i++) {
            // Only the first SQL string of each SqlStatement is used, so a statement carrying
            // several strings contributes just its first one.
            sqlStmts[i] = sqlStmt[i].getSqlStmt().get(0);
        }

        DBController conn = getConnection();
        // All collected strings are sent to the connection together in a single executeBatch call.
        int[] rc = conn.executeBatch(sqlStmts);

        for (i = 0; i < rc.length; i++) {
            // Negative JDBC counts, such as Statement.SUCCESS_NO_INFO (-2), are skipped. For
            // example, counts {1, -2, 3} sum to 4.
            if (rc[i] >= 0) {
                num += rc[i];
            }
        }

        return num;
    }

    /**
     * 由配置内容生成对应类型的字段对象
     *
     * @param data 数据库表或者XML格式的数据库表配置信息
     * @return 生成的字段对象
     */
    public DaoColumn createColumn(DataBus data) throws TxnException {
        DaoColumn column = null;

        // Type names are matched exactly and case-sensitively. A missing data-type, "char" or any
        // unrecognised name gives a string column.
        String dataType = data.getValue("data-type");

        if (dataType == null) {
            column = new ColumnString();
        } else if (dataType.compareTo("int") == 0) {
            column = new ColumnInteger();
        } else if (dataType.compareTo("integer") == 0) {
            column = new ColumnInteger();
        } else if (dataType.compareTo("long") == 0) {
            column = new ColumnLong();
        } else if (dataType.compareTo("decimal") == 0) {
            column = new ColumnDecimal();
        } else if (dataType.compareTo("varchar") == 0) {
            column = new ColumnVarchar();
        } else if (dataType.compareTo("varchar") == 0) {
            column = new ColumnVarchar();
        } else if (dataType.compareTo("date") == 0) {
            column = new ColumnDate();
        } else if (dataType.compareTo("time") == 0) {
            column = new ColumnTime();
        } else if (dataType.compareTo("timestamp") == 0) {
            column = new ColumnTimestamp();
        } else if (dataType.compareTo("binary") == 0) {
            column = new ColumnBinary();
        } else if (dataType.compareTo("char") == 0) {
            column = new ColumnString();
        } else {
            column = new ColumnString();
        }

        // The column is linked to this table first and then initialised from the same
        // configuration data.
        column.setTable(this);
        column.init(data);

        return column;
    }

    /**
     * 由配置内容生成外键对象
     *
     * @param data 数据库表或者XML格式的数据库表配置信息
     * @return 生成的外键对象
     */
    public DaoForeignKey createForeignKey(DataBus data) throws TxnException {
        DaoForeignKey fkey = new ForeignKeyImpl();

        // Same pattern as for columns: attach this table, then initialise from the configuration.
        fkey.setTable(this);
        fkey.init(data);

        return fkey;
    }

    /**
     * 由配置内容生成索引对象
     *
     * @param data 数据库表或者XML格式的数据库表配置信息
     * @return 生成的索引对象
     */
    public DaoIndex createIndex(DataBus data) throws TxnException {
        DaoIndex index = new DaoIndex();

        // Indexes use the base DaoIndex class directly, attached to this table before init.
        index.setTable(this);
        index.init(data);

        return index;
    }

    /**
     * 由配置内容生成主键对象
     *
     * @param data 数据库表或者XML格式的数据库表配置信息
     * @return 生成的主键对象
     */
    public DaoPrimaryKey createPrimaryKey(DataBus data) throws TxnException {
        DaoPrimaryKey pkey = new PrimaryKeyImpl();

        // The primary key is attached to this table before its init reads the configuration.
        pkey.setTable(this);
        pkey.init(data);

        return pkey;
    }

    /**
     * 由函数类型生成函数对象
     *
     * @param data 函数配置信息
     * @return 生成的函数对象数组
     * @throws TxnException
     */
    protected DaoConfigFunction[] newDaoFunction(DataBus data) throws TxnException {
        // Exactly one function object is returned, in a one-element array. A missing or unknown
        // func-type gives a select function.
        String funcType = data.getValue("func-type");
        DaoConfigFunction[] funcs = new DaoConfigFunction[1];

        if (funcType == null) {
            funcs[0] = new SqlSelect();
        } else if (funcType.compareTo("rowset") == 0) {
            funcs[0] = new SqlRowset();
        } else if (funcType.compareTo("insert") == 0) {
            // Insert and update switch to their Prepare variants when any column they touch is
            // binary, as detected by haveBinaryColumn.
            if (haveBinaryColumn(data)) {
                funcs[0] = new PrepareInsert();
            } else {
                funcs[0] = new SqlInsert();
            }
        } else if (funcType.compareTo("update") == 0) {
            if (haveBinaryColumn(data)) {
                funcs[0] = new PrepareUpdate();
            } else {
                funcs[0] = new SqlUpdate();
            }
        } else if (funcType.compareTo("delete") == 0) {
            funcs[0] = new SqlDelete();
        } else if (funcType.compareTo("procedure") == 0) {
            funcs[0] = new SqlProcedure();
        } else if (funcType.compareTo("statistic") == 0) {
            funcs[0] = new SqlStatistic();
        } else {
            funcs[0] = new SqlSelect();
        }

        return funcs;
    }

    /**
     * 判断函数是否包含二进制类型的字段
     *
     * @param data 函数的配置信息
     * @return true, 包含; false, 不包含
     */
    protected boolean haveBinaryColumn(DataBus data) {
        // column-list is comma separated. Names are trimmed, and names that match no column are
        // ignored; for example, "id, photo" returns true if photo's data type is 9.
        String value = data.getValue("column-list");

        if (value != null) {
            String[] columnList = value.split(",");

            for (int ii = 0; ii < columnList.length; ii++) {
                DaoColumn column = getColumn(columnList[ii].trim());

                // 数据类型9为二进制字段
                if ((column != null) && (column.getDataType() == 9)) {
                    return true;
                }
            }
        } else {
            // Without a column list every configured column is checked.
            for (int ii = 0; ii < columns.size(); ii++) {
                DaoColumn column = columns.get(ii);

                if (column.getDataType() == 9) {
                    return true;
                }
            }
        }

        return false;
    }


    /**
     * 由配置内容生成条件字段对象
     *
     * @param columnDefine DataBus类型的字段条件定义
     * @return 生成的条件字段对象
     */
    public DaoWhereColumn newWhereColumn(DataBus columnDefine) throws TxnException {
        DaoWhereColumn wc = null;

        // The operator defaults to eq. Comparisons are exact and case-sensitive, so an
        // unrecognised operator, including an upper-case spelling, also ends in the equality
        // branch.
        String op = columnDefine.getValue("operator");

        if (op == null) {
            op = "eq";
        }

        if (op.compareTo("ne") == 0) {
            // For ne and eq, an empty-flag of "null" selects the null-handling item classes; any
            // other flag value keeps the plain comparison.
            String flag = columnDefine.getValue("empty-flag");
            if (flag != null && flag.compareTo("null") == 0) {
                wc = new NeNullItem();
            } else {
                wc = new NeItem();
            }
        } else if (op.compareTo("lt") == 0) {
            wc = new LtItem();
        } else if (op.compareTo("le") == 0) {
            wc = new LeItem();
        } else if (op.compareTo("gt") == 0) {
            wc = new GtItem();
        } else if (op.compareTo("ge") == 0) {
            wc = new GeItem();
        } else if (op.compareTo("between") == 0) {
            wc = new BetweenItem();
        } else if (op.compareTo("like") == 0) {
            wc = new LikeItem();
        } else if (op.compareTo("start") == 0) {
            wc = new StartLikeItem();
        } else if (op.compareTo("end") == 0) {
            wc = new EndLikeItem();
        } else if (op.compareTo("in") == 0) {
            wc = new InItem();
        } else {
            String flag = columnDefine.getValue("empty-flag");
            if (flag != null && flag.compareTo("null") == 0) {
                wc = new EqNullItem();
            } else {
                wc = new EqItem();
            }
        }

        return wc;
    }

    /**
     * 创建函数的WHERE子句
     *
     * @param  func 函数对象
     * @param  whereDefine 函数的条件定义
     * @param  defaultWhereClause 缺省的条件子句
     * @param  whereColumns 条件字段的列表
     * @return 返回的WhereClause对象
     * @throws TxnException
     */
    protected DaoWhereClause createWhereFactory(DaoConfigFunction func, String whereDefine, String defaultWhereClause,
                                                DataBus[] whereColumns)
            throws TxnException {
        DaoWhereClause whereClause = null;

        // 函数类型2使用记录集的条件子句
        if (whereDefine != null && whereDefine.length() != 0) {
            if (func.getFuncType() == 2) {
                whereClause = new RowsetRuleClause();
            } else {
                whereClause = new ExactRuleClause();
            }

            whereClause.setWhereDefine(whereDefine);
        } else {
            if (func.getFuncType() == 2) {
                whereClause = new RowsetAndClause();
            } else {
                whereClause = new ExactAndClause();
            }
        }

        // The default filter and then every configured where column are added, in array order,
        // after the clause type is fixed.
        whereClause.setDefaultFilter(defaultWhereClause);

        for (int ii = 0; ii < whereColumns.length; ii++) {
            whereClause.addWhereColumn(func, whereColumns[ii]);
        }

        return whereClause;
    }

    /**
     * 创建函数的缺省WHERE子句
     *
     * @param func 函数对象
     * @param defaultWhereClause 缺省的条件子句
     * @param keys 表的主键字段
     * @return 返回的WhereClause对象
     * @throws TxnException
     */
    protected DaoWhereClause createDefaultWhereFactory(DaoConfigFunction func,
                                                       String defaultWhereClause, DaoColumn[] keys)
            throws TxnException {
        DaoWhereClause whereClause = null;

        // 函数类型2不增加主键条件
        if (func.getFuncType() == 2) {
            whereClause = new DefaultWhereClause();
            whereClause.setDefaultFilter(defaultWhereClause);
        } else {
            whereClause = new DefaultWhereClause();
            whereClause.setDefaultFilter(defaultWhereClause);

            for (int ii = 0; ii < keys.length; ii++) {
                whereClause.addWhereColumn(func, keys[ii]);
            }
        }

        return whereClause;
    }

    /**
     * 生成表的创建表的SQL语句
     *
     * @param tableName 表名
     * @param columns 字段列表
     * @param pkName 主键约束名
     * @param pkColumns 主键字段列表
     * @return 创建表的SQL语句
     * @throws TxnException
     */
    protected String getCreateTableStmt(String tableName, DaoColumn[] columns, String pkName,
                                        String pkColumns)
            throws TxnException {
        StringBuffer results = new StringBuffer("create table ");

        results.append(tableName + "(\n");

        // The column definition text comes from the connection source of this table's database, so
        // the generated DDL follows that source's column syntax.
        ConnectSource conn = ConnectSourceFactory.lookup(getDbName());

        int num = columns.length;

        for (int i = 0; i < num; i++) {
            DaoColumn column = columns[i];

            results.append(conn.getColumnStmt(column.getColumnName(), column.getDataType(), column.getLength(),
                column.getFractionLength(), column.getNotNull()));

            // A comma follows every column except the last one when no primary-key clause comes
            // after it. For example, columns A and B with key "A" give "A ...,\n" and "B ...,\n"
            // followed by the key line; without a key, B ends with just a newline.
            if ((pkColumns != null) || (i != num - 1)) {
                results.append(",\n");
            } else {
                results.append("\n");
            }
        }

        if (pkColumns != null) {
            results.append("   ");

            // The constraint name is optional; with pkName null, only an unnamed primary key( ...
            // ) clause is written.
            if (pkName != null) {
                results.append(" CONSTRAINT ");
                results.append(pkName);
            }

            results.append(" primary key( ");
            results.append(pkColumns);
            results.append(")\n");
        }

        results.append(")");

        return results.toString();
    }

    /**
     * 生成表的创建索引的SQL语句
     *
     * @return 生成表的创建索引的SQL语句, 没有索引时返回null
     */
    protected StringArray getCreateIndexsStmt() {
        DaoIndex[] indexs = getIndexs();

        // Null, rather than an empty list, signals that the table has no indexes.
        if (indexs == null || indexs.length < 1) {
            return null;
        }

        StringArray list = new StringArray();

        for (int ii = 0; ii < indexs.length; ii++) {
            list.add(indexs[ii].getCreateIndexStmt());
        }

        return list;
    }


    /**
     * 按条件导出SQL语句
     *
     * @param  whereClause 查询条件
     * @return 返回的SQL语句
     */
    public String exportSqlData(String whereClause)
            throws TxnException {
        // Any binary column (type 9) among the configured columns makes the whole export return an
        // empty string.
        for (int ii = 0; ii < configColumns.size(); ii++) {
            // 包含二进制字段时不导出
            if (configColumns.get(ii).getDataType() == 9) {
                return "";
            }
        }

        StringBuffer sql = new StringBuffer();
        sql.append("select ");

        for (int ii = 0; ii < columns.size(); ii++) {
            if (ii > 0) {
                sql.append(", ");
            }

            sql.append(configColumns.get(ii).getColumnName());
        }

        sql.append(" from ");
        sql.append(tableName);

        // A null whereClause exports every row; otherwise the text is inserted exactly as given.
        if (whereClause != null) {
            sql.append(" where ");
            sql.append(whereClause);
        }

        DBController conn = getConnection();
        Statement stmt = conn.getStatement(ResultSet.TYPE_FORWARD_ONLY,
                ResultSet.CONCUR_READ_ONLY);
        ResultSet row = null;

        try {
            // On failure the statement is closed and the error is logged, with error code SQL000
            // logged only at info level as no records found. An empty string is then returned
            // instead of throwing.
            row = conn.executeRowset(stmt, sql.toString());
        } catch (TxnException e) {
            conn.closeStatement(stmt);

            if (e.getErrCode().compareTo("SQL000") == 0) {
                log.info("没有找到记录");
            } else {
                log.error("执行SQL语句[" + sql + "]时错误", e);
            }

            return "";
        }

        try {
            // The finally block closes the cursor and the statement after the private overload has
            // read all rows.
            return exportSqlData(row);
        } finally {
            conn.closeResultSet(row);
            conn.closeStatement(stmt);
        }
    }


    private String exportSqlData(ResultSet rowSet) throws TxnException {
        StringBuffer result = new StringBuffer(512);

        StringBuffer cols = null;
        StringBuffer vals = null;

        // SelectColumn objects get 1-based JDBC positions that follow the order of configColumns
        // in the select list.
        SelectColumn[] items = new SelectColumn[configColumns.size()];

        for (int ii = 0; ii < items.length; ii++) {
            items[ii] = new SelectColumn(ii + 1, configColumns.get(ii));
        }

        boolean rc = true;

        // As in saveRowset2DataBus, the current row is read before next(), so the result set must
        // already stand on its first record.
        while (rc) {
            cols = new StringBuffer();
            vals = new StringBuffer();

            for (int i = 0; i < items.length; i++) {
                String value = items[i].getColumnValue(rowSet);

                // Null values are left out of both lists, so the column's database default applies
                // when the insert is replayed. For example, a row with A=1 and B=null yields
                // "insert into T(A)\n values(<formatted 1>);".
                if (value == null) {
                    continue;
                }

                value = configColumns.get(i).formatValue(value);

                if (cols.length() != 0) {
                    cols.append(",");
                    vals.append(",");
                }

                cols.append(configColumns.get(i).getColumnName());
                vals.append(value);
            }

            // One insert statement is appended per row, each ending with a semicolon and a
            // newline, so the output reads as a script of statements.
            result.append("insert into ");
            result.append(tableName);
            result.append("(");
            result.append(cols);
            result.append(")\n values(");
            result.append(vals);
            result.append(");\n");

            try {
                rc = rowSet.next();
            } catch (SQLException e) {
                throw new TxnDataException("SQL110:执行查询语句返回的结果集错误",
                        "查询到的记录集有错误", e);
            }
        }

        return result.toString();
    }
}
