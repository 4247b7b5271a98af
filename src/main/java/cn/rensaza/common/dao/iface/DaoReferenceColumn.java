/*
 * Read-only pair, built by DaoForeignKey.init, that links a local column to a column of the
 * foreign table. column may be null while columnName still holds the configured name.
 */
package cn.rensaza.common.dao.iface;

/**
 * 外键的一对字段: 本表的字段和外表(foreign-name)的字段.
 */
public class DaoReferenceColumn {

	private DaoColumn column;

	private String columnName;

	private String foreignColumn;

	public DaoReferenceColumn(DaoColumn column, String columnName, String foreignColumn) {
		this.column = column;
		this.columnName = columnName;
		this.foreignColumn = foreignColumn;
	}

	public DaoColumn getColumn() {
		return column;
	}

	public String getColumnName() {
		return columnName;
	}

	public String getForeignColumn() {
		return foreignColumn;
	}
}
