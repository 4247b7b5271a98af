/*
 * Maps a long column. formatValue checks the input with Long.parseLong and returns it for SQL
 * text, reads return trimmed text with SQL NULL as empty, and binds parse the text and use
 * setLong. Empty input means 0 in formatValue but SQL NULL when binding.
 */
package cn.rensaza.plugin.dao.datasource.table.column;

import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * 描述：  整数类型字段对象处理类
 */
public class ColumnLong extends ColumnImpl {
    public String formatValue(String value) throws TxnException {
        if (value.length() == 0) {
            return "0";
        }

        try {
            // The parse only validates, and the text is returned unchanged, so "+5" stays "+5".
            // Anything beyond the long range, such as "9223372036854775808", fails with SQL111.
            Long.parseLong(value);

            return value;
        } catch (Exception e) {
            throw new TxnDataException("SQL111:输入数据错误",
                                       new StringBuffer().append(
                                               "数据项[").append(columnName).append("]的内容[")
                                       .append(value).append("]不是整数").toString(), e);
        }
    }

    // 从记录中取数据
    public String getColumnValue(ResultSet row, int index) throws TxnException {
        try {
            String value = row.getString(index);
            return value != null ? value.trim() : "";
        } catch (SQLException e) {
            throw new TxnDataException("SQL119:从记录中取数据时错误", new StringBuffer().append(
                    "从记录集取字段[").append(columnName).append("]的数据时错误").toString(), e);
        } catch (Throwable e) {
            throw new TxnDataException("SQL119:从记录中取数据时错误", new StringBuffer().append(
                    "从记录集取字段[").append(columnName).append("]的数据时错误").toString(), e);
        }

    }

    // 设置数据
    public void setColumnValue(PreparedStatement stmt, int index, String value) throws
            TxnException {
        try {
            if (value == null || value.length() == 0) {
                // Null or empty text binds SQL NULL rather than 0, unlike formatValue.
                stmt.setString(index, null);
            } else {
                // A NumberFormatException here is caught below and reported as SQL118.
                stmt.setLong(index, Long.parseLong(value));
            }
        } catch (Throwable e) {
            throw new TxnDataException(
                    "SQL118:设置数据时错误",
                    new StringBuffer().append(
                            "设置字段[").append(columnName)
                            .append("]的数据时错误").toString(), e);
        }
    }
}
