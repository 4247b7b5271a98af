/*
 * Maps a date column as plain text. Values are read with getString and trimmed, and bound with
 * setString, so conversion between text and a date is left to the JDBC driver and database.
 * formatValue builds a quoted literal for SQL that is assembled by hand.
 */
package cn.rensaza.plugin.dao.datasource.table.column;

import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * 描述：  日期字段对象处理类
 */
public class ColumnDate extends ColumnImpl {
    /**
     * The value is wrapped in single quotes for literal SQL, and embedded quotes are doubled, e.g.
     * a'b becomes 'a''b'. A null value gives SQL NULL.
     */
    public String formatValue(String value) throws TxnException {
        // 单引号转义，防止拼接SQL时被注入
        String escaped = value == null ? null : value.replace("'", "''");
        return escaped == null ? "null" : new StringBuffer().append("'").append(escaped).append("'").toString();
    }

    // 从记录中取数据
    public String getColumnValue(ResultSet row, int index) throws TxnException {
        try {
            String value = row.getString(index);
            // A SQL NULL is returned as an empty string, and other values lose their leading and
            // trailing blanks.
            return value != null ? value.trim() : "";
        } catch (SQLException e) {
            throw new TxnDataException("SQL119:从记录中取数据时错误", new StringBuffer().append(
                    "从记录集取字段[").append(columnName).append("]的数据时错误").toString(), e);
        }
    }

    // 设置数据
    public void setColumnValue(PreparedStatement stmt, int index, String value) throws
            TxnException {
        try {
            // No format check is made on the text. Any exception raised while binding is rethrown
            // as TxnDataException with code SQL118 and the column name.
            stmt.setString(index, value);
        } catch (Throwable e) {
            throw new TxnDataException(
                    "SQL118:设置数据时错误",
                    new StringBuffer().append(
                            "设置字段[").append(columnName)
                            .append("]的数据时错误").toString(), e);
        }
    }
}
