/*
 * Parses one column-list entry and decides how it is named in the output and how it is written in
 * the select list.
 */
package cn.rensaza.common.dao.iface;

/**
 * 函数column-list中的一项: 本表的字段名，或"表名.字段名"(关联表的字段).
 */
public class DaoSelectColumn {

	private DaoConfigFunction function;

	private String tableName = null;

	private String columnName;

	private DaoColumn columnInfo = null;

	public DaoSelectColumn(DaoConfigFunction function, String item) {
		this.function = function;
		// "dept.name" gives table dept and column name. "name" has no dot, so the whole item is
		// the column. A leading dot leaves the table null.
		int ptr = item.indexOf('.');
		columnName = item.substring(ptr + 1);
		if (ptr > 0) {
			tableName = item.substring(0, ptr);
		}
		DaoTable table = function.getTable();
		if (tableName == null || tableName.equalsIgnoreCase(table.getTableName())) {
			columnInfo = table.getColumn(columnName);
		}
	}

	public String getColumnName() {
		return columnName;
	}

	/**
	 * 输出项的名称: 本表字段的Java名称，否则为字段名
	 */
	public String getItemName() {
		return columnInfo == null ? columnName : columnInfo.getJavaName();
	}

	/**
	 * 本表的字段，不是本表的字段时为null
	 */
	public DaoColumn getColumnInfo() {
		return columnInfo;
	}

	/**
	 * 查询语句中的字段，有关联表时加上表名
	 */
	public String toSelectItem() {
		if (tableName != null) {
			return tableName + "." + columnName;
		}
		// An unqualified column gets this table's name only when the function joins foreign
		// tables, where a bare name could be ambiguous.
		return function.getRefrence() == null ? columnName : function.getTable().getTableName() + "." + columnName;
	}
}
