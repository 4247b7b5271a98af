/*
 * Runs a select for a single record and copies its column values into the request or into a named
 * record in it. init precomputes the select list with its from clause, the count statement and the
 * reference join conditions. getSqlClause adds the request's where clause, the group by and the
 * configured order by. executeSql executes that text and reads one row through the SelectColumn
 * objects that SelectFunction set up, writing each value under its item name.
 */
package cn.rensaza.plugin.dao.datasource.table.function.select;

import cn.rensaza.common.component.Config;
import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.dao.aware.SelectAware;
import cn.rensaza.common.dao.ds.source.DBController;
import cn.rensaza.common.dao.func.SqlStatement;
import cn.rensaza.common.dao.iface.DaoSelectColumn;

import java.sql.ResultSet;
import java.sql.Statement;

/**
 * 执行SQL Select语句
 */
public class SqlSelect extends SelectFunction implements SelectAware {

    protected String selectItemList = null;
    protected String countStmt = null;
    protected String refrenceClause = null;

    /**
     * 初始化。
     * @param data 系统参数。
     * @throws TxnException 在初始化时错误。
     */
    protected void init(DataBus data) throws TxnException {
        super.init(data);

        StringBuffer sqlBuilder = new StringBuffer("select ");
		DaoSelectColumn[] list = columnList;
		if (list == null) {
			sqlBuilder.append(table.getColumnString());
		} else {
			for (int i = 0; i < list.length; i++) {
				if (i != 0) sqlBuilder.append(", ");
                sqlBuilder.append(list[i].toSelectItem());
			}
		}
        sqlBuilder.append(" from ");
        sqlBuilder.append(getTableList());

        selectItemList = sqlBuilder.toString();
        // 取出查询记录数量语句
        countStmt = "select count(*) from " + getTableList();

        refrenceClause = getRefrenceClause();
        // An empty reference string is treated as absent, so no empty " and " condition is
        // written.
        if (refrenceClause != null && refrenceClause.length() == 0)
            refrenceClause = null;
    }

    /**
     * 返回需要执行的SQL语句。
     * @param request 客户请求信息。
     * @param data 输入参数，可能为null。
     * @return SQL语句数组。
     * @throws TxnException 如果定义错误则产生本异常。
     */
    protected SqlStatement getSqlClause(TxnContext request, DataBus data) throws TxnException {
        SqlStatement stmt = new SqlStatement();
        StringBuffer sqlBuilder = new StringBuffer(selectItemList);

        StringBuffer whereStr = new StringBuffer();
        String whereClause = getWhereClause(request, data);
        // Joins the request condition and the reference links with and, or uses whichever exists.
        // With neither, no where is added.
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
        // The count statement gets only the where text; group by and order by are added to the
        // select alone.
        stmt.setCountStmt(countStmt + whereStr.toString());

        // 加上GROUP BY
        String groupStr = getGroupClause();
        if (groupStr != null && groupStr.length() != 0)
            sqlBuilder.append(" group by " + groupStr);

        // 加上ORDER BY
        if (orderbyClause != null && orderbyClause.length() != 0)
            sqlBuilder.append(" order by " + orderbyClause);

        stmt.addSqlStmt(sqlBuilder.toString());
        return stmt;
    }

    /**
     * 执行SQL语句。
     * @param sqlStmts 需要执行的SQL语句。
     * @param request 客户请求信息。
     * @param inputData 输入数据。用户输入一条记录，可能为null。
     * @param outputNode 输出记录的根节点。
     * @return 执行的结果。
     * @throws TxnException 执行时错误。
     */
	protected int executeSql(SqlStatement[] sqlStmts, TxnContext request, DataBus[] inputData, String outputNode)
			throws TxnException {
        DataBus data;
        // A null output node writes the values straight into the request; otherwise they go into
        // the record the request returns for that node.
        if (outputNode == null) {
            data = request;
        } else {
            data = request.getRecord(outputNode);
        }
		DBController conn = table.getConnection();
		Statement stmt = conn.getStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
		String sql = sqlStmts[0].getSqlStmt().get(0);
		ResultSet row;
		try {
			row = conn.executeSelect(stmt, sql);
		} catch (TxnDataException e) {
			conn.closeStatement(stmt);
			if (Config.getInstance().isDevelopMode())
				e.addMessage("执行SQL语句[" + sql + "]时错误");
			throw e;
		}
		try {
			// Each SelectColumn reads the row the result set stands on and stores its value under
			// its item name. The method returns 1 as the record count, and the result set and
			// statement are closed afterwards whether reading succeeds or fails.
			for (int i = 0; i < selectColumns.length; i++) {
				selectColumns[i].getColumnValue(data, row);
			}
			return 1;
		} finally {
			conn.closeResultSet(row);
			conn.closeStatement(stmt);
		}
    }
}
