/*
 * Mutable holder for one table's structure, created with only the table name. Row count, primary
 * key name and column list, columns and indexes are filled in afterwards through setters, and each
 * stays 0 or null until its setter is called. Callers must therefore allow for null arrays and a
 * null key name.
 */
package cn.rensaza.common.dao.meta;

/**
 * 数据库中一个表的结构: 字段、主键、索引和记录数.
 */
public class TableMetaData {

	private String tableName;

	private long rows = 0;

	private String primaryKeyName = null;

	private String primaryKeyString = null;

	/**
	 * Null until setColumns is called; the array is stored as given, not copied.
	 */
	private TableColumn[] columns = null;

	private TableIndex[] tableIndexes = null;

	public TableMetaData(String tableName) {
		this.tableName = tableName;
	}

	public String getTableName() {
		return tableName;
	}

	/**
	 * 表占用的页数，JDBC不提供时为0
	 */
	public long getPages() {
		// Always 0, whatever has been set; rows is the only size figure this class stores.
		return 0;
	}

	public long getRows() {
		return rows;
	}

	public void setRows(long rows) {
		this.rows = rows;
	}

	/**
	 * 主键约束名，没有主键时为null
	 */
	public String getPrimaryKeyName() {
		return primaryKeyName;
	}

	public void setPrimaryKeyName(String primaryKeyName) {
		this.primaryKeyName = primaryKeyName;
	}

	/**
	 * 主键字段，用逗号分隔
	 */
	public String getPrimaryKeyString() {
		return primaryKeyString;
	}

	public void setPrimaryKeyString(String primaryKeyString) {
		this.primaryKeyString = primaryKeyString;
	}

	public TableColumn[] getColumns() {
		return columns;
	}

	public void setColumns(TableColumn[] columns) {
		this.columns = columns;
	}

	public TableIndex[] getTableIndexes() {
		return tableIndexes;
	}

	public void setTableIndexes(TableIndex[] tableIndexes) {
		this.tableIndexes = tableIndexes;
	}
}
