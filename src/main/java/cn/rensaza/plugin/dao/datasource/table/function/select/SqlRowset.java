/*
 * Runs a paged select and loads the rows into a Recordset stored in the request under the output
 * node. init precomputes the select list with its from clause, a matching count statement, the
 * reference join conditions and the group by. getSqlClause adds the request's where clause to both
 * the select text and the count text. executeSql then takes the paging, sort and primary key
 * settings from the request, counts matching rows when paging is active, appends an order by and
 * reads one page through executeRowset.
 */
package cn.rensaza.plugin.dao.datasource.table.function.select;

import cn.rensaza.common.component.Config;
import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.Attribute;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.Recordset;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.dao.aware.RowsetAware;
import cn.rensaza.common.dao.ds.source.DBController;
import cn.rensaza.common.dao.func.SqlStatement;
import cn.rensaza.common.dao.iface.DaoPrimaryKey;
import cn.rensaza.common.dao.iface.DaoSelectColumn;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * 执行select sql操作，并且返回Rowset结果。
 */
public class SqlRowset extends SelectFunction implements RowsetAware {

    /**
     * Holds the select text up to and including the from list; getSqlClause appends the where part
     * and then the group by.
     */
    protected String selectItemList = null;
    /**
     * Runs over the same tables and receives the same where text, so the count and the page agree.
     */
    protected String countStmt = null;
    protected String refrenceClause = null;
    protected String groupClause = null;
	protected DaoPrimaryKey primaryKey = null;

    /**
     * 初始化。
     */
    protected void init(DataBus data) throws TxnException {
        super.init(data);

        StringBuffer sqlBuilder = new StringBuffer("select ");
		DaoSelectColumn[] list = columnList;
		if (list == null) {
			sqlBuilder.append(table.getColumnString());
		} else {
			for (int i = 0; i < list.length; i++) {
				if (i == 0) sqlBuilder.append(list[i].toSelectItem());
				else {
					sqlBuilder.append(", ");
					sqlBuilder.append(list[i].toSelectItem());
				}
			}
		}
        sqlBuilder.append(" from ");
        sqlBuilder.append(getTableList());
        selectItemList = sqlBuilder.toString();
        countStmt = "select count(*) from " + getTableList();
        refrenceClause = getRefrenceClause();
        // An empty reference string is treated as absent, so getSqlClause never adds an empty "
        // and " condition.
        if (refrenceClause != null && refrenceClause.length() == 0)
                refrenceClause = null;
        String groupStr = getGroupClause();
        // groupClause stays null when there is no group text, and getSqlClause then appends
        // nothing.
        if (groupStr != null && groupStr.length() != 0)
            groupClause = " group by " + groupStr;
		primaryKey = table.getPrimaryKey();
	}

    /**
     * 返回Select的SQL语句。
     */
    protected SqlStatement getSqlClause(TxnContext request, DataBus data) throws TxnException {
        SqlStatement stmt = new SqlStatement();
        StringBuffer sqlBuilder = new StringBuffer(selectItemList);

        StringBuffer whereStr = new StringBuffer();
        String whereClause = getWhereClause(request, data);
        // Joins the request condition and the reference links with and: condition "a = 1" with
        // link "t.id = u.id" gives " where a = 1 and t.id = u.id". With neither, no where is
        // added.
        if (whereClause != null && whereClause.length() != 0) {
            whereStr.append(" where ");
            whereStr.append(whereClause);
            if (refrenceClause != null) {
                whereStr.append(" and ");
                whereStr.append(refrenceClause);
            }
        } else if (refrenceClause != null) {
            whereStr.append(" where ");
            whereStr.append(refrenceClause);
        }
        sqlBuilder.append(whereStr);
        // The count statement takes the where text but no group by.
        stmt.setCountStmt(countStmt + whereStr.toString());

        if (groupClause != null) sqlBuilder.append(groupClause);

        stmt.addSqlStmt(sqlBuilder.toString());
        return stmt;
    }

    /**
     * 取出查询产生的记录集数量。
     * @param request 客户请求信息。
     * @param sqlStmt 包含count查询语句的SQL语句。
     * @param outputNode 输出存放的节点。
     * @return 符合查询条件的记录集的行数。系统首先取客户请求中已有的记录总数，
     * 如果没有，则执行count查询得到行数。
     */
    protected int getTotalRow(TxnContext request, SqlStatement sqlStmt, String outputNode) {
		// A positive total already in the request is reused, so the count query runs only when
		// that total is missing or not positive. An error with code SQL000 is not logged, any
		// other error is logged as a warning, and a value that does not parse gives 0.
		int totalRow = Attribute.getTotalRow(request, outputNode);
        if (totalRow <= 0) {
            String value = "0";
            try {
                DBController conn = table.getConnection();
                value = conn.getStringValue(sqlStmt.getCountStmt());
            } catch(TxnException e) {
            	if(e.getErrCode().compareTo("SQL000") != 0)
                    log.warn("取记录数量时错误：", e);
            }

            try {
                value = value.trim();
                totalRow = Integer.parseInt(value);
            } catch(Exception e) {
                log.error("获取记录数量时错误:" + value);
                totalRow = 0;
            }
        }
        return totalRow;
    }

    /**
     * 执行SQL操作。
     * @param sqlStmts 需要执行的SQL语句数组。
     * @param request 客户请求信息。
     * @param inputData 输入数据集合。
     * @param outputNode 输出结果的根节点。
     * @return 读取的记录数量。
     * @throws TxnException 执行数据库操作时错误。
     */
	protected int executeSql(SqlStatement[] sqlStmts, TxnContext request, DataBus[] inputData, String outputNode) throws TxnException {
        // Without an output node, the table name is used as the node.
        if (outputNode == null || outputNode.length() == 0)
            outputNode = table.getTableName();
        Recordset recordSet = new Recordset();
        // The recordset is placed in the request before any rows are read, so an empty result
        // still leaves an empty recordset there.
        request.put(outputNode, recordSet);

        int totalRow = 0;
		int startRow = Attribute.getStartRow(request, outputNode);
		int pageRow = Attribute.getPageRow(request, outputNode, getMaxRecord());
        // 控制pageRow的范围
        if (pageRow > 0 && pageRow < 10000) {
            // 如果每页记录数量大于0，才计算总记录数量
            totalRow = getTotalRow(request, sqlStmts[0], outputNode);
            // The total is written back, so a later call for the same node reuses it in
            // getTotalRow instead of counting again.
            Attribute.setTotalRow(request, outputNode, totalRow);
            // 计算startRow
            while (startRow > totalRow) startRow -= pageRow;
            // The loop above steps the start back one page while it lies past the last row: with
            // 95 rows, 10 per page and start 121 it goes 111, 101, 91. A start below 1, as when
            // there are no rows, becomes 1. A page size outside 1 to 9999 skips both the count and
            // this adjustment.
            if (startRow < 1) startRow = 1;
        }
		// Writes the start and page size actually used back to the request.
		Attribute.setStartRow(request, outputNode, startRow);
		Attribute.setPageRow(request, outputNode, pageRow);
		// A table without a primary key leaves the key names and each record's key null.
		Attribute.setPrimaryKey(request, outputNode, primaryKey == null ? null : primaryKey.getPrimaryJavaName());

            // Only the first SQL text of the first statement is executed.
            String sql = sqlStmts[0].getSqlStmt().get(0);
            // 加上ORDER BY
            String sortColumn = Attribute.getSortColumn(request, outputNode);
            if (sortColumn != null && sortColumn.length() != 0) {
                // A sort column containing a dot is treated as a qualified column with an optional
                // direction. Without a dot, it is handled below as an item name.
                int ptr = sortColumn.indexOf('.');
                if (ptr >= 0) {
                    // A sort column equal to the configured order by text is applied verbatim.
                    if (sortColumn.equals(orderbyClause)) {
                        sql += " order by " + sortColumn;
                        return executeRowset(recordSet, sql, startRow, pageRow);
                    }
                    // Otherwise the column part must match a configured column, either as
                    // table-qualified name ignoring case or as its select item. With table t and
                    // column amount, "t.amount desc" gives " order by t.amount desc". A direction
                    // other than asc or desc, a name not in the list, or no column list adds no
                    // order by.
                    String qualifiedType = "";
                    String qualifiedColumn = sortColumn.trim();
                    ptr = qualifiedColumn.indexOf(' ');
                    if (ptr > 0) {
                        qualifiedType = getSortType(qualifiedColumn.substring(ptr));
                        qualifiedColumn = qualifiedColumn.substring(0, ptr);
                    }
                    if (qualifiedType != null && columnList != null) {
                        String tname = table.getTableName() + ".";
                        for(int i=0; i < columnList.length; i++) {
                            String qualifiedName = tname + columnList[i].getColumnName();
                            if (qualifiedColumn.equalsIgnoreCase(qualifiedName)
                                    || qualifiedColumn.equals(columnList[i].toSelectItem())) {
                                sql += " order by " + qualifiedColumn + qualifiedType;
                                break;
                            }
                        }
                    }
                    return executeRowset(recordSet, sql, startRow, pageRow);
                }
                // An unqualified sort column is an item name. Direction defaults to desc, and an
                // unrecognised direction keeps desc. An unknown item name, or a function without a
                // column list, adds no order by.
                String sortType = " desc";
                ptr = sortColumn.indexOf(' ');
                if (ptr > 0) {
                    String requestedType = getSortType(sortColumn.substring(ptr));
                    if (requestedType != null) sortType = requestedType;
                    sortColumn = sortColumn.substring(0, ptr);
                }
                // Item names are compared case-sensitively, and the order by uses the column's
                // select item rather than its item name.
                for(int i=0; columnList != null && i < columnList.length; i++) {
                    String itemName = columnList[i].getItemName();
                    if (itemName.compareTo(sortColumn) != 0) continue;
                    sortColumn = " order by " + columnList[i].toSelectItem() + sortType;
                    sql += sortColumn;
                    break;
                }
                return executeRowset(recordSet, sql, startRow, pageRow);
            }
            // When no sort is requested, the configured order by is applied and recorded in the
            // request as the current sort column.
            if (orderbyClause != null && orderbyClause.length() != 0) {
				Attribute.setSortColumn(request, outputNode, orderbyClause);
                sortColumn = " order by " + orderbyClause;
                sql += sortColumn;
            }
            return executeRowset(recordSet, sql, startRow, pageRow);
    }

    /**
     * Blank input gives the empty string. "asc" or "desc" in any case is returned with a leading
     * space, keeping the case given. Anything else gives null, which callers treat as not
     * recognised.
     */
    private static String getSortType(String sortType) {
        String type = sortType.trim();
        if (type.length() == 0) return "";
        if (type.equalsIgnoreCase("asc") || type.equalsIgnoreCase("desc")) return " " + type;
        return null;
    }

    /**
     * On a failed query the statement is closed. Error code SQL000 means no rows were found and
     * returns 0. Otherwise, in develop mode the SQL text is added to the message before
     * rethrowing. After a successful query, the result set and statement are closed once reading
     * ends, whether it succeeds or fails.
     */
    protected int executeRowset(Recordset recordSet, String sql, int startRow, int pageRow) throws TxnException {
		DBController conn = table.getConnection();
		Statement stmt = conn.getStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
		ResultSet row;
		try {
			row = conn.executeRowset(stmt, sql, startRow, pageRow);
		} catch (TxnException e) {
            conn.closeStatement(stmt);
            if (e.getErrCode().compareTo("SQL000") == 0) {
                log.info("没有找到记录");
                return 0;
			}
			if (Config.getInstance().isDevelopMode())
				e.addMessage("执行SQL语句[" + sql + "]时错误");
			throw e;
		}
		try {
			return getRecordset(row, recordSet, pageRow);
		} finally {
			conn.closeResultSet(row);
			conn.closeStatement(stmt);
		}
	}

    /**
     * Reads the current row before calling next, so the result set must already stand on the first
     * row when passed in. A positive recordNum caps the count, and with 10 it stops after the
     * tenth record without advancing. Zero or less reads until next returns false. Returns the
     * number of records added.
     */
    private int getRecordset(ResultSet resultSet, Recordset result, int recordNum) throws TxnException {
        int num = 0;
        DataBus record;
        boolean hasNext = true;
        while (hasNext) {
            num++;
            record = new DataBus();
            for (int i = 0; i < selectColumns.length; i++) {
                selectColumns[i].getColumnValue(record, resultSet);
            }
			String recordKeyValue = primaryKey == null ? null : primaryKey.getKeyValue(record);
			// The key value is stored under "primary-key" beside the column items of each record.
			record.setValue("primary-key", recordKeyValue);
			result.add(record);
            if (recordNum > 0) {
                if (num >= recordNum) break;
            }
            try {
                hasNext = resultSet.next();
            } catch (SQLException e) {
                throw new TxnDataException(
                        "SQL110:执行查询语句返回的结果集错误", "查询到的记录集有错误", e);
            }
        }
        return num;
    }
}
