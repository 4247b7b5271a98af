/*
 * Holds one index's name, type and uniqueness, and builds its column list one name at a time with
 * addColumn, so the order of the calls sets the order in getColumnString.
 */
package cn.rensaza.common.dao.meta;

/**
 * 数据库表的一个索引.
 */
public class TableIndex {

	private String indexName;

	private String indexType;

	private boolean unique;

	/**
	 * Comma-joined column names; it stays empty until the first addColumn, so an index with no
	 * columns gives "".
	 */
	private StringBuffer columns = new StringBuffer();

	public TableIndex(String indexName, String indexType, boolean unique) {
		this.indexName = indexName;
		this.indexType = indexType;
		this.unique = unique;
	}

	public void addColumn(String column) {
		// A comma goes before every column except the first, e.g. adding "a" then "b" gives "a,b".
		if (columns.length() > 0) {
			columns.append(',');
		}
		columns.append(column);
	}

	public String getIndexName() {
		return indexName;
	}

	public String getIndexType() {
		return indexType;
	}

	public boolean isUnique() {
		return unique;
	}

	/**
	 * 索引字段，用逗号分隔
	 */
	public String getColumnString() {
		return columns.toString();
	}
}
