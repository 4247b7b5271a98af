/*
 * Resolves the configured primary-key column names to the table's DaoColumn objects and renders
 * them as lists of column names or Java names. init needs setTable first, and the key-value
 * methods are left to subclasses.
 */
package cn.rensaza.common.dao.iface;

import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.DataBus;

/**
 * 表的主键. 配置项: name(约束名)、columns(用逗号分隔的字段).
 */
public abstract class DaoPrimaryKey {

	protected DaoColumn[] columnList = null;

	private DaoTable table = null;

	private String name = null;

	public void setTable(DaoTable table) {
		this.table = table;
	}

	public void init(DataBus conf) throws TxnException {
		name = conf.getValue("name");
		// columns is required. Each name is trimmed and must match a table column
		// case-insensitively, otherwise init throws.
		String[] names = conf.getValue("columns").split(",");
		columnList = new DaoColumn[names.length];
		for (int ii = 0; ii < names.length; ii++) {
			columnList[ii] = table.getColumn(names[ii].trim());
			if (columnList[ii] == null) {
				throw new TxnDataException("SQL203:函数配置字段没有找到", "表[" + table.getTableName() + "]的主键字段[" + names[ii] + "]不存在");
			}
		}
	}

	public String getName() {
		return name;
	}

	public DaoColumn[] getColumnList() {
		return columnList;
	}

	/**
	 * 主键字段的字段名，用逗号分隔
	 */
	public String getColumnString() {
		StringBuffer result = new StringBuffer();
		for (int ii = 0; ii < columnList.length; ii++) {
			// The separator is a comma plus a space, for example "id, seq".
			result.append(ii == 0 ? "" : ", ").append(columnList[ii].getColumnName());
		}
		return result.toString();
	}

	/**
	 * 主键字段的Java名称，用逗号分隔
	 */
	public String getPrimaryJavaName() {
		StringBuffer result = new StringBuffer();
		for (int ii = 0; ii < columnList.length; ii++) {
			// The separator here is a bare comma, for example "id,seq", unlike getColumnString.
			result.append(ii == 0 ? "" : ",").append(columnList[ii].getJavaName());
		}
		return result.toString();
	}

	public abstract String getKeyValue(DataBus record);

	public abstract void setKeyValue2InputNode(DataBus record, DataBus inputData);
}
