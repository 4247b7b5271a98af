/*
 * Static helpers that read and write the paging and sorting attributes of an output node, stored
 * as strings in the TxnContext attribute map under the node name. The integer getters parse the
 * stored string and fall back to a default, so a missing or malformed value never raises an error.
 */
package cn.rensaza.common.context;

/**
 * 输出节点的分页和排序属性，保存为TxnContext的节点属性.
 */
public class Attribute {

	public static final String START_ROW = "start-row";

	public static final String PAGE_ROW = "page-row";

	public static final String TOTAL_ROW = "total-row";

	public static final String PRIMARY_KEY = "primary-key";

	public static final String SORT_COLUMN = "sort-column";

	/**
	 * 开始记录号(从1开始)，没有设置时为1
	 */
	public static int getStartRow(TxnContext context, String node) {
		return getInt(context, node, START_ROW, 1);
	}

	public static void setStartRow(TxnContext context, String node, int startRow) {
		context.setAttribute(node, START_ROW, String.valueOf(startRow));
	}

	public static int getPageRow(TxnContext context, String node, int defaultRows) {
		return getInt(context, node, PAGE_ROW, defaultRows);
	}

	public static void setPageRow(TxnContext context, String node, int pageRow) {
		context.setAttribute(node, PAGE_ROW, String.valueOf(pageRow));
	}

	/**
	 * 已知的总记录数，不知道时返回0
	 */
	public static int getTotalRow(TxnContext context, String node) {
		// 0 doubles as unknown, so a stored total of 0 cannot be told apart from no total at all.
		return getInt(context, node, TOTAL_ROW, 0);
	}

	public static void setTotalRow(TxnContext context, String node, int totalRow) {
		context.setAttribute(node, TOTAL_ROW, String.valueOf(totalRow));
	}

	public static void setPrimaryKey(TxnContext context, String node, String keyName) {
		context.setAttribute(node, PRIMARY_KEY, keyName);
	}

	public static String getSortColumn(TxnContext context, String node) {
		// Null when no sort column was set for the node.
		return context.getAttribute(node, SORT_COLUMN);
	}

	public static void setSortColumn(TxnContext context, String node, String sortColumn) {
		context.setAttribute(node, SORT_COLUMN, sortColumn);
	}

	private static int getInt(TxnContext context, String node, String name, int defaultValue) {
		String value = context.getAttribute(node, name);
		try {
			// Surrounding spaces are trimmed before parsing, so " 20 " gives 20, while "20a" falls
			// into the catch and gives defaultValue.
			return value == null ? defaultValue : Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}
}
