/*
 * Reads the history rows kept for a table in a companion table whose name is the table name with
 * the prefix hi_, filtered by the table's key columns and ordered by descending h_record_id_. The
 * constructor builds fixed select and count prefixes and a list of column readers: three history
 * columns followed by the table's own columns. Callers either fetch every history row for one key,
 * or fetch one page for a key taken from a transaction context. On the paged path the total, start
 * row and page size are written back into the context. Each row becomes a DataBus inside a
 * Recordset.
 */
package cn.rensaza.plugin.dao.datasource.table.sql;

import cn.rensaza.common.component.Config;
import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.context.Attribute;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.Recordset;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.dao.ds.source.DBController;
import cn.rensaza.common.dao.func.SqlStatement;
import cn.rensaza.common.dao.iface.DaoColumn;
import cn.rensaza.common.dao.iface.DaoTable;
import cn.rensaza.common.dao.iface.DaoWhereColumn;
import cn.rensaza.plugin.dao.datasource.table.function.select.SelectColumn;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;

public class TableHistoryRowset {
	protected static Logger log = TxnLogger
			.getLogger(TableHistoryRowset.class.getName());

	protected DaoTable table = null;

	protected SelectColumn[] columns = null;

	protected DaoColumn[] whereColumns = null;

	protected String sqlStmt = null;

	protected String countStmt = null;

	/**
	 * <p>
	 * Title: 开发工具包
	 * </p>
	 * <p>
	 * Description: 数据接入处理中心----查询本表历史数据的数据集对象
	 * </p>
	 * 
	 * @param table
	 *            操作表逻辑结构对象
	 */
	public TableHistoryRowset(DaoTable table) {
		this.table = table;
		DaoColumn[] tableColumns = table.getColumns().toArray();

		StringBuffer str = new StringBuffer(
				"select h_record_id_, h_back_time_, h_back_user_");
		for (int i = 0; i < tableColumns.length; i++) {
			str.append(", ").append(tableColumns[i].getColumnName());
		}
		// Both statements end with " where " so the getSqlClause methods can append key conditions
		// directly.
		str.append(" from hi_").append(table.getTableName()).append(" where ");
		this.sqlStmt = str.toString();

		this.countStmt = new StringBuffer("select count(*) from hi_").append(
				table.getTableName()).append(" where ").toString();

		DaoWhereColumn[] wcs = table.getWhereFactory().getWhereColumns();
		this.whereColumns = new DaoColumn[wcs.length];
		for (int ii = 0; ii < wcs.length; ii++) {
			// Only column metadata is kept, because key values are formatted into the SQL text as
			// literals rather than bound as parameters.
			this.whereColumns[ii] = wcs[ii].getColumnInfo();
		}

		this.columns = new SelectColumn[tableColumns.length + 3];

		// If creating a history column description fails, the error is only logged and
		// construction continues.
		try {
			DataBus data = new DataBus();
			data.setValue("name", "h_record_id_");
			data.setValue("data-type", "varchar");
			data.setValue("length", "24");
			data.setValue("not-null", "true");
			this.columns[0] = new SelectColumn(1, table.createColumn(data));
			data = new DataBus();
			data.setValue("name", "h_back_time_");
			data.setValue("data-type", "char");
			data.setValue("length", "14");
			this.columns[1] = new SelectColumn(2, table.createColumn(data));
			data = new DataBus();
			data.setValue("name", "h_back_user_");
			data.setValue("data-type", "varchar");
			data.setValue("length", "24");
			this.columns[2] = new SelectColumn(3, table.createColumn(data));
		} catch (TxnException ex) {
			log.info("生成历史表字段时错误");
		}
		for (int ii = 0; ii < tableColumns.length; ii++) {
			// Table column ii is read from result position 4 + ii, after the three history
			// columns.
			this.columns[3 + ii] = new SelectColumn(4 + ii, tableColumns[ii]);
		}
	}

	/**
	 * 返回查询的SQL语句
	 * 
	 * @param primaryKey
	 *            主键的值
	 * @return SQL字符串
	 */
	protected String getSqlClause(String primaryKey) throws TxnException {
		StringBuffer sql = new StringBuffer(this.sqlStmt.length() + 100)
				.append(this.sqlStmt);
		sql.append(this.whereColumns[0].getColumnName());
		sql.append("=");
		// Only the first where column is used; with key column id the text ends in "id=<formatted
		// key> order by h_record_id_ desc".
		sql.append(whereColumns[0].formatValue(primaryKey));
		sql.append(" order by h_record_id_ desc");
		return sql.toString();
	}

	/**
	 * 返回查询的SQL语句
	 * 
	 * @param primaryKey
	 *            主键的数据集
	 * @return SQL字符串
	 */
	protected SqlStatement getSqlClause(DataBus primaryKey) throws TxnException {
		SqlStatement stmt = new SqlStatement();
		StringBuffer sql = new StringBuffer(this.sqlStmt.length() + 100)
				.append(this.sqlStmt);
		StringBuffer csql = new StringBuffer(this.countStmt.length() + 64)
				.append(this.countStmt);
		// The select and the count receive the same conditions joined by "and", so the total
		// counts the rows the page query can return; only the select gets the order by.
		for (int ii = 0; ii < this.whereColumns.length; ii++) {
			if (ii > 0) {
				sql.append(" and ");
				csql.append(" and ");
			}
			String name = this.whereColumns[ii].getColumnName();
			String value = whereColumns[ii].getItemValue(null, primaryKey);
			value = whereColumns[ii].formatValue(value);

			sql.append(name);
			sql.append("=");
			sql.append(value);

			csql.append(name);
			csql.append("=");
			csql.append(value);
		}
		sql.append(" order by h_record_id_ desc");
		stmt.addSqlStmt(sql.toString());
		stmt.setCountStmt(csql.toString());
		return stmt;
	}

	/**
	 * 根据主键取历史表数据集
	 * 
	 * @param primaryKey
	 *            主键的值
	 * @return 查询到的数据集
	 */
	public Recordset getRecordset(String primaryKey) throws TxnException {
		String sql = getSqlClause(primaryKey);
		// A page size of -1 makes the conversion loop read every row.
		return executeRowset(sql, 0, -1);
	}

	/**
	 * 根据主键取历史表数据集
	 */
	public int getRecordset(TxnContext txnContext, String inputNode,
			String outputNode) throws TxnException {
		// An empty output node defaults to the table name, and a null input node means key values
		// are read from the context itself rather than from a named record.
		if (outputNode == null || outputNode.length() == 0) {
			outputNode = this.table.getTableName();
		}
		DataBus primaryKey = null;
		if (inputNode == null) {
			primaryKey = txnContext;
		} else {
			primaryKey = txnContext.getRecord(inputNode);
		}
		SqlStatement sqlStmt = getSqlClause(primaryKey);

		// 界面框架变量
		int totalRow = 0;
		int startRow = Attribute.getStartRow(txnContext, outputNode);
		int pageRow = Attribute.getPageRow(txnContext, outputNode, 10);
		// Paging applies only to page sizes 1 to 9999. A start row past the total steps back one
		// page at a time: total 25, page 10, start 41 goes to 31, then 21. With a total of 0,
		// start 1 drops to -9 and is reset to 1. Otherwise no count is run and the start row is
		// stored as given.
		if (pageRow > 0 && pageRow < 10000) {
			totalRow = getTotalRow(txnContext, sqlStmt, outputNode);
			Attribute.setTotalRow(txnContext, outputNode, totalRow);
			while (startRow > totalRow) {
				startRow -= pageRow;
			}
			if (startRow < 1) {
				startRow = 1;
			}
		}
		Attribute.setStartRow(txnContext, outputNode, startRow);
		Attribute.setPageRow(txnContext, outputNode, pageRow);
		Attribute.setPrimaryKey(txnContext, outputNode, "h_record_id_");

		// Only the select is executed here; the count statement was already used by getTotalRow.
		String sql = sqlStmt.getSqlStmt().get(0);
		Recordset result = this.executeRowset(sql, startRow, pageRow);
		// When nothing is found, the output node is removed so results from an earlier call do not
		// remain, and 0 is returned.
		if (result == null || result.size() == 0) {
			txnContext.remove(outputNode);
			return 0;
		}
		txnContext.setValue(outputNode, result);
		return result.size();
	}

	protected int getTotalRow(TxnContext txnContext, SqlStatement sqlStmt,
			String outputNode) {
		// A positive total already in the context is reused, so the count query runs only when no
		// total is known yet.
		int totalRow = Attribute.getTotalRow(txnContext, outputNode);
		if (totalRow <= 0) {
			String value = "0";
			try {
				DBController conn = this.table.getConnection();
				value = conn.getStringValue(sqlStmt.getCountStmt());
			} catch (TxnException ex) {
				// SQL000 is not logged as a warning, and the value stays "0".
				if (ex.getErrCode().compareTo("SQL000") != 0) {
					log.warn("取记录数量时错误：", ex);
				}
			}
			try {
				value = value.trim();
				totalRow = Integer.parseInt(value);
			} catch (Exception ex) {
				log.error("获取记录数量时错误:" + value);
				totalRow = 0;
			}
		}
		return totalRow;
	}

	/**
	 * 执行查询的SQL语句
	 * 
	 * @param sql
	 *            SQL语句
	 * @return 查询到的数据集
	 */
	protected Recordset executeRowset(String sql, int startRow, int pageRow)
			throws TxnException {
		DBController conn = this.table.getConnection();
		Statement stmt = conn.getStatement(ResultSet.TYPE_FORWARD_ONLY,
				ResultSet.CONCUR_READ_ONLY);
		ResultSet row = null;
		try {
			row = conn.executeRowset(stmt, sql, startRow, pageRow);
		} catch (TxnException ex) {
			conn.closeStatement(stmt);
			// SQL000 is taken to mean no rows: the statement is closed and null is returned, which
			// the paged caller treats as an empty result.
			if (ex.getErrCode().compareTo("SQL000") == 0) {
				log.info("没有找到记录");
				return null;
			}
			if (Config.getInstance().isDevelopMode()) {
				ex.addMessage("执行SQL语句[" + sql + "]时错误");
			}
			throw ex;
		}
		try {
			// The result set and statement are closed even if conversion throws.
			return getRecordset(row, pageRow);
		} finally {
			conn.closeResultSet(row);
			conn.closeStatement(stmt);
		}
	}

	/**
	 * 将查询到的数据转换为数据集
	 * 
	 * @param resultSet
	 *            查询到的记录集
	 * @param recordNum
	 *            要添加到数据集中的数据条数，为零时添加全部数据
	 * @return 包含了所有搜索到的记录的数据集
	 */
	private Recordset getRecordset(ResultSet resultSet, int recordNum)
			throws TxnException {
		Recordset result = new Recordset();
		int num = 0;
		boolean rc = true;
		// The current row is read before next() is called, so the result set must already be
		// positioned on its first row. With recordNum 10 the loop stops after the tenth record
		// without advancing again.
		while (rc) {
			num++;
			DataBus record = new DataBus();
			for (int i = 0; i < this.columns.length; i++) {
				this.columns[i].getColumnValue(record, resultSet);
			}
			String recordKeyValue = record.getValue("h_record_id_");
			// Each record carries its history id under primary-key, matching the key name that the
			// paged lookup registers in the context.
			record.setValue("primary-key", recordKeyValue);
			result.add(record);
			if (recordNum <= 0 || num < recordNum) {
				try {
					rc = resultSet.next();
				} catch (SQLException se) {
					throw new TxnDataException("SQL110:执行查询语句返回的结果集错误",
							"查询到的记录集有错误", se);
				}
			} else {
				rc = false;
			}
		}
		return result;
	}

}
