/*
 * Immutable description of one table column, set once through the constructor and read through
 * getters. It holds the column name, the type name, the length and the fraction length, whether
 * nulls are allowed and whether the column is part of the primary key.
 */
package cn.rensaza.common.dao.meta;

/**
 * 数据库表的一个字段.
 */
public class TableColumn {

	private String columnName;

	private String dataType;

	private int columnLength;

	private int fractionLength;

	private boolean nullable;

	private boolean primaryKey;

	public TableColumn(String columnName, String dataType, int columnLength, int fractionLength, boolean nullable, boolean primaryKey) {
		this.columnName = columnName;
		this.dataType = dataType;
		this.columnLength = columnLength;
		this.fractionLength = fractionLength;
		this.nullable = nullable;
		this.primaryKey = primaryKey;
	}

	public String getColumnName() {
		return columnName;
	}

	/**
	 * 字段类型，名称与表配置的data-type相同(如int、decimal、varchar)
	 */
	public String getDataType() {
		return dataType;
	}

	public int getColumnLength() {
		return columnLength;
	}

	public int getFractionLength() {
		return fractionLength;
	}

	public boolean getNullable() {
		return nullable;
	}

	public boolean isPrimaryKey() {
		return primaryKey;
	}
}
