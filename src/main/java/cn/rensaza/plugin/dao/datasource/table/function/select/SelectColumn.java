/*
 * Maps one column of a query result to a named item and reads its value from a JDBC result row. It
 * keeps the one-based position in the result set, the column name, the item name under which the
 * value is stored, and the column description that reads the value by type. The two-argument
 * getColumnValue reads the value and writes it into a record under the item name.
 */
package cn.rensaza.plugin.dao.datasource.table.function.select;

import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.dao.iface.DaoColumn;
import cn.rensaza.common.dao.iface.DaoSelectColumn;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;

/**
 * 集取SELECT的记录字段的获得。
 * 该类包括取字段内容的方法，并且负责从查询结果集中取出字段的内容。
 */
 public class SelectColumn {

    protected static Logger log = TxnLogger.getLogger(SelectColumn.class.getName());
    protected int columnId = -1;
    protected String columnName = null;
    protected String itemName = null;
    protected DaoColumn column = null;

    /**
     * Built from a table column, the item name is that column's Java name.
     */
    public SelectColumn(int columnId, DaoColumn column) {
        this.columnId = columnId;
        this.columnName = column.getColumnName();
        this.itemName = column.getJavaName();
        this.column = column;
    }

	/**
	 * Built from a configured select column, the item name and column description come from that
	 * configuration entry.
	 */
	public SelectColumn(int columnId, DaoSelectColumn column) {
		this.columnId = columnId;
		this.columnName = column.getColumnName();
		this.itemName = column.getItemName();
		this.column = column.getColumnInfo();
	}

	public int getColumnId() {
		return columnId;
	}

	public void setColumnId(int columnId) {
		this.columnId = columnId;
	}

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public DaoColumn getColumn() {
		return column;
	}

	public void setColumn(DaoColumn columnInfo) {
		this.column = columnInfo;
	}


	/**
	 * With a column description, reading is delegated to it by position. Without one, the value is
	 * read as a trimmed string, and a SQL null becomes the empty string. A read failure becomes a
	 * TxnDataException that names the column.
	 */
	public String getColumnValue(ResultSet row) throws TxnException {
        String columnValue;
        if (column != null) {
            columnValue = column.getColumnValue(row, columnId);
        } else {
            try {
                String value = row.getString(columnId);
				columnValue = value!=null?value.trim():"";
            } catch (SQLException e) {
            	throw new TxnDataException(
                    "SQL119:从记录中取数据时错误",
                    "从记录集取字段["
                        + columnName
                        + "]的数据时错误",
                    e);
            }
        }
        return columnValue;
    }

    /**
     * Stores the value in the record under itemName and also returns it, so callers can use it
     * directly.
     */
    public String getColumnValue(DataBus data, ResultSet row) throws TxnException {
        String value = getColumnValue(row);
        data.setValue(itemName, value);
        return value;
    }
}
