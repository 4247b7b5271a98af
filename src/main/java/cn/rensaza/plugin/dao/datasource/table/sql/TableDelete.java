/*
 * Builds one delete statement for a table when the object is created, taking its where clause as
 * placeholders from the table's where factory. Each later call prepares that statement, binds key
 * values into it and runs it as an update, returning the count the update reports. The String path
 * binds a single value, while the DataBus path binds one value per where column. Once prepared,
 * the statement is closed on success and on failure.
 */
package cn.rensaza.plugin.dao.datasource.table.sql;

import cn.rensaza.common.component.Config;
import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnErrorException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.dao.ds.source.DBController;
import cn.rensaza.common.dao.iface.DaoTable;
import cn.rensaza.common.dao.iface.DaoWhereClause;
import cn.rensaza.common.dao.iface.DaoWhereColumn;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.apache.log4j.Logger;

public class TableDelete {
	protected static Logger log = TxnLogger
			.getLogger(TableDelete.class.getName());

	protected DaoTable table = null;
	protected DaoWhereClause whereFactory = null;
	protected DaoWhereColumn[] whereColumns = null;
	protected String sqlStmt = null;

	/**
	 * <p>
	 * Title: 开发工具包
	 * </p>
	 * <p>
	 * Description: 数据接入处理中心----单表操作类
	 * </p>
	 * 
	 * @param table
	 *            操作表逻辑结构对象
	 */
	public TableDelete(DaoTable table) {
		this.table = table;
		// For a table named T and a where clause such as "id = ?", the text becomes "delete from T
		// where id = ?"; without a where factory there is no where clause and whereColumns stays
		// null.
		StringBuffer sql = new StringBuffer("delete from ");
		sql.append(table.getTableName());
		whereFactory = table.getWhereFactory();
		if (whereFactory != null) {
			sql.append(" where ");
			sql.append(whereFactory.getPrepareWhereClause());
			whereColumns = whereFactory.getWhereColumns();
		}
		sqlStmt = sql.toString();
	}

	/**
	 * 创建删除的预编译语句
	 * 
	 * @param primaryKey
	 *            主键的值
	 * @return 预编译的数据准备好的语句
	 */
	protected PreparedStatement getSqlClause(String primaryKey)
			throws TxnException {
		DBController conn = table.getConnection();
		PreparedStatement preparedStmt = conn.getPreparedStatement(sqlStmt,
				ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
		try {
			// Only the first where column is bound, at placeholder 1, so this overload fits a
			// single-column key.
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
	 * 创建删除的预编译语句
	 * 
	 * @param primaryKey
	 *            包含主键值的数据集
	 * @return 预编译的数据准备好的语句
	 */
	protected PreparedStatement getSqlClause(DataBus primaryKey)
			throws TxnException {
		DBController conn = table.getConnection();
		PreparedStatement preparedStmt = conn.getPreparedStatement(sqlStmt,
				ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
		try {
			for (int ii = 0; ii < whereColumns.length; ii++) {
				// 主键取值
				String value = whereColumns[ii].getItemValue(null, primaryKey);
				whereColumns[ii].setColumnValue(preparedStmt, 1 + ii, value);
			}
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
	 * 删除记录
	 * 
	 * @param primaryKey
	 *            要删除的记录的主键
	 * @return 寻值删除行数
	 */
	public int deleteRecord(String primaryKey) throws TxnException {
		DBController conn = table.getConnection();
		PreparedStatement stmt = getSqlClause(primaryKey);
		try {
			return conn.executeUpdate(stmt, sqlStmt);
		} catch (TxnDataException dde) {
			// In develop mode the failing SQL text is added to the message before the exception is
			// rethrown.
			if (Config.getInstance().isDevelopMode()) {
				dde.addMessage("执行SQL语句[" + sqlStmt + "]时错误");
			}
			throw dde;
		} finally {
			// getSqlClause hands the statement to this method, so it is closed here whether the
			// update succeeds or throws.
			conn.closeStatement(stmt);
		}
	}

	/**
	 * 删除记录
	 * 
	 * @param primaryKey
	 *            主键的数据集
	 * @return 寻值删除行数
	 */
	public int deleteRecord(DataBus primaryKey) throws TxnException {
		DBController conn = table.getConnection();
		PreparedStatement stmt = getSqlClause(primaryKey);
		try {
			return conn.executeUpdate(stmt, sqlStmt);
		} catch (TxnDataException dde) {
			if (Config.getInstance().isDevelopMode()) {
				dde.addMessage("执行SQL语句[" + sqlStmt + "]时错误");
			}
			throw dde;
		} finally {
			conn.closeStatement(stmt);
		}
	}

}
