/*
 * Binds request values into a precompiled JDBC statement whose SQL text subclasses build, then
 * runs it as an update. getSqlClause fills the parameters in order, value columns first and where
 * columns after them, and wraps the statement in a SqlStatement. executeSql runs one or more such
 * statements on the table's connection and sums their update counts. The sqlStmt, sqlColumns and
 * whereColumns fields must be set, as the subclasses' init does, before getSqlClause is called.
 */
package cn.rensaza.plugin.dao.datasource.table.function.prepare;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.dao.ds.source.DBController;
import cn.rensaza.common.dao.func.SqlStatement;
import cn.rensaza.common.dao.iface.DaoColumn;
import cn.rensaza.common.dao.iface.DaoConfigFunction;
import cn.rensaza.common.dao.iface.DaoWhereColumn;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * 预备SQL语句执行
 */
public abstract class PrepareFunction extends DaoConfigFunction {

    protected String sqlStmt = null;
    protected DaoColumn[] sqlColumns = null;
    protected DaoWhereColumn[] whereColumns = null;

	/**
	 * Parameter positions are one-based, so with three value columns and two where columns the
	 * where values go to positions 4 and 5. If a value fails to bind, the statement is closed
	 * before the exception is rethrown.
	 */
	protected SqlStatement getSqlClause(TxnContext request, DataBus data) throws TxnException {
		DBController conn = table.getConnection();
		PreparedStatement preparedStmt =
			conn.getPreparedStatement(sqlStmt, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
		try {
			String value;
			for(int i=0; i < sqlColumns.length; i++) {
				value = sqlColumns[i].getItemValue(request, data);
				sqlColumns[i].setColumnValue(preparedStmt, i+1, value);
			}
			if(whereColumns != null) {
				int index = sqlColumns.length+1;
				for(int i=0; i < whereColumns.length; i++) {
					value = whereColumns[i].getItemValue(request, data);
					whereColumns[i].setColumnValue(preparedStmt, index+i, value);
				}
			}
		} catch(TxnException e) {
			conn.closeStatement(preparedStmt);
			throw e;
		}
		SqlStatement stmt = new SqlStatement();
		stmt.addSqlStmt(sqlStmt);
		stmt.setPreparedStmt(preparedStmt);
		return stmt;
	 }

    /**
     * Any error while closing is logged as a warning and swallowed, so this cleanup never throws;
     * the statement reference is cleared only after a successful close.
     */
    protected void closeSqlStatement(SqlStatement stmt) {
        try {
            stmt.getPreparedStmt().close();
			stmt.setPreparedStmt(null);
        } catch (Throwable ex) {
            log.warn("关闭数据库语句时错误", ex);
        }
    }

    /**
     * Returns -1 when no statement is given. Each statement is executed with the shared sqlStmt
     * text passed alongside, and with several statements the counts add up: updates touching 1 and
     * 2 rows return 3.
     */
    protected int executeSql(
			SqlStatement[] sqlStmts,
			TxnContext request,
			DataBus[] inputData,
			String outputNode)
			throws TxnException {
		int rc=0;
		if (sqlStmts == null || sqlStmts.length < 1) {
			return -1;
		}
		if (sqlStmts.length == 1) {
			DBController conn = table.getConnection();
			rc = conn.executeUpdate(sqlStmts[0].getPreparedStmt(), sqlStmt);
		} else {
			DBController conn = table.getConnection();
			for(int i=0; i < sqlStmts.length; i++) {
				rc += conn.executeUpdate(sqlStmts[i].getPreparedStmt(), sqlStmt);
			}
		}
        return rc;
	}

    /**
     * 取出Where选择语句，子类可以覆盖
     */
    protected String getWhereClause() {
        return whereFactory.getPrepareWhereClause();
    }

}
