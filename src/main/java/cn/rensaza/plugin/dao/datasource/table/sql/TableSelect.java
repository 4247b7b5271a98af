/*
 * Reads one record of a table by key, using a prepared select built once from every table column
 * and the where factory's placeholder clause. getSqlClause prepares the statement and binds key
 * values, and getRecord runs it, copies each column value into a DataBus under the column's Java
 * name, then closes the resources. The String overload binds only the first where column; the
 * DataBus overload binds every where column in order.
 */
package cn.rensaza.plugin.dao.datasource.table.sql;

import cn.rensaza.common.component.Config;
import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnErrorException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.dao.ds.source.DBController;
import cn.rensaza.common.dao.iface.DaoColumn;
import cn.rensaza.common.dao.iface.DaoTable;
import cn.rensaza.common.dao.iface.DaoWhereClause;
import cn.rensaza.common.dao.iface.DaoWhereColumn;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.apache.log4j.Logger;

public class TableSelect {
	protected static Logger log = TxnLogger
			.getLogger(TableSelect.class.getName());

	protected DaoTable table = null;

	protected DaoColumn[] columns = null;

	protected DaoWhereClause whereFactory = null;

	protected DaoWhereColumn[] whereColumns = null;

	protected String sqlStmt = null;

	/**
	 * <p>
	 * Title: 开发工具包
	 * </p>
	 * <p>
	 * Description: 数据接入处理中心----查询单表数据的数据集对象
	 * </p>
	 * 
	 * @param table
	 *            操作表逻辑结构对象
	 */
	public TableSelect(DaoTable table) {
		this.table = table;
		this.columns = table.getColumns().toArray();
		StringBuffer str = new StringBuffer("select ");
		// Columns are listed in table order, so column i is later read from result position i + 1.
		for (int i = 0; i < columns.length; i++) {
			if (i > 0) {
				str.append(", ");
			}
			str.append(columns[i].getColumnName());
		}
		str.append(" from ");
		str.append(table.getTableName());
		whereFactory = table.getWhereFactory();
		// Without a where factory the select has no where clause and whereColumns stays null.
		if (whereFactory != null) {
			str.append(" where ");
			str.append(whereFactory.getPrepareWhereClause());
			whereColumns = whereFactory.getWhereColumns();
		}
		this.sqlStmt = str.toString();
	}

	/**
	 * 创建查询的预编译语句
	 * 
	 * @param primaryKey
	 *            主键的值
	 * @return 预编译的数据准备好的语句
	 */
	protected PreparedStatement getSqlClause(String primaryKey)
			throws TxnException {
		DBController conn = this.table.getConnection();
		PreparedStatement preparedStmt = conn.getPreparedStatement(sqlStmt,
				ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
		try {
			// The key value is written to the info log on every lookup before it is bound to
			// placeholder 1.
			log.info("primaryKey=" + primaryKey);
			whereColumns[0].setColumnValue(preparedStmt, 1, primaryKey);
		} catch (TxnException ex) {
			conn.closeStatement(preparedStmt);
			throw ex;
		} catch (Exception ex) {
			conn.closeStatement(preparedStmt);
			throw new TxnErrorException("SQL114:没有生成条件子句",
					"生成SQL语句时错误", ex);
		}
		return preparedStmt;
	}

	/**
	 * 创建查询的预编译语句
	 * 
	 * @param primaryKey
	 *            包含主键值的数据集
	 * @return 预编译的数据准备好的语句
	 */
	protected PreparedStatement getSqlClause(DataBus primaryKey)
			throws TxnException {
		DBController conn = this.table.getConnection();
		PreparedStatement preparedStmt = conn.getPreparedStatement(sqlStmt,
				ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
		try {
			// Binding at 1 + ii assumes the clause lists placeholders in the order getWhereColumns
			// returns the columns; each value is looked up in the DataBus by the column itself.
			for (int ii = 0; ii < whereColumns.length; ii++) {
				// 主键取值
				String value = whereColumns[ii].getItemValue(null, primaryKey);
				whereColumns[ii].setColumnValue(preparedStmt, 1 + ii, value);
			}
		} catch (TxnException ex) {
			conn.closeStatement(preparedStmt);
			throw ex;
		} catch (Exception ex) {
			// Failures other than TxnException are wrapped with code SQL114; both branches close
			// the statement before rethrowing.
			conn.closeStatement(preparedStmt);
			throw new TxnErrorException("SQL114:没有生成条件子句",
					"生成SQL语句时错误", ex);
		}
		return preparedStmt;
	}

	/**
	 * 查询记录
	 * 
	 * @param primaryKey
	 *            查询的记录的主键
	 * @return 返回的数据集
	 */
	public DataBus getRecord(String primaryKey) throws TxnException {
		DataBus data = new DataBus();

		DBController conn = this.table.getConnection();
		PreparedStatement stmt = getSqlClause(primaryKey);
		ResultSet row = null;
		try {
			row = conn.executeSelect(stmt, sqlStmt);
		} catch (TxnDataException dde) {
			// The statement is closed here because the finally block below is not reached on this
			// path; in develop mode the SQL text is added to the message.
			conn.closeStatement(stmt);
			if (Config.getInstance().isDevelopMode()) {
				dde.addMessage("执行SQL语句[" + sqlStmt + "]时错误");
			}
			throw dde;
		}
		try {
			// Values are read without calling next(), so this relies on executeSelect returning a
			// result set already positioned on the matching row.
			for (int i = 0; i < columns.length; i++) {
				String value = columns[i].getColumnValue(row, i + 1);
				data.setValue(columns[i].getJavaName(), value);
			}
		} finally {
			conn.closeResultSet(row);
			conn.closeStatement(stmt);
		}
		return data;
	}

	/**
	 * 查询记录
	 * 
	 * @param primaryKey
	 *            主键的数据集
	 * @return 查询到的一条记录
	 */
	public DataBus getRecord(DataBus primaryKey) throws TxnException {
		DataBus data = new DataBus();

		DBController conn = this.table.getConnection();
		PreparedStatement stmt = getSqlClause(primaryKey);
		ResultSet row = null;
		try {
			row = conn.executeSelect(stmt, sqlStmt);
		} catch (TxnDataException dde) {
			conn.closeStatement(stmt);
			if (Config.getInstance().isDevelopMode()) {
				dde.addMessage("执行SQL语句[" + sqlStmt + "]时错误");
			}
			throw dde;
		}
		try {
			// Result position i + 1 maps to columns[i], which is stored under its Java name; the
			// result set and statement are closed even if reading fails.
			for (int i = 0; i < columns.length; i++) {
				String value = columns[i].getColumnValue(row, i + 1);
				data.setValue(columns[i].getJavaName(), value);
			}
		} finally {
			conn.closeResultSet(row);
			conn.closeStatement(stmt);
		}
		return data;
	}

}
