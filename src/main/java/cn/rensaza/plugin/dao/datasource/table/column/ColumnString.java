/*
 * Handles a character column as text. formatValue enforces the configured length and builds a
 * quoted SQL literal, reads return trimmed text, and binds apply the same length check before
 * setString. A length of zero or less disables the limit.
 */
package cn.rensaza.plugin.dao.datasource.table.column;

import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * 描述：  字符串类型数据字段对象处理类
 */
public class ColumnString extends ColumnImpl {
    public String formatValue(String value) throws TxnException {
        // The limit is applied to the raw value before quotes are doubled. With length 5, "abcdef"
        // fails with SQL116, while "ab'cd" passes and becomes 'ab''cd'.
        if (this.length > 0 && value.length() > this.length)
            throw new TxnDataException(
                    "SQL116:数据项的内容太大",
                    new StringBuffer().append(
                            "设置字段[").append(columnName).append(
                            "]的内容太大").toString());

        // 单引号转义，防止拼接SQL时被注入
        return new StringBuffer().append("'").append(value.replace("'", "''")).append("'").toString();
    }

    // 从记录中取数据
    public String getColumnValue(ResultSet row, int index) throws TxnException {
        try {
            String value = row.getString(index);
            // SQL NULL becomes empty text and trailing blanks are dropped, so a stored "ab   "
            // reads as "ab".
            return value != null ? value.trim() : "";
        } catch (SQLException e) {
            throw new TxnDataException("SQL119:从记录中取数据时错误", new StringBuffer().append(
                    "从记录集取字段[").append(columnName).append("]的数据时错误").toString(), e);
        }

    }

    // 设置数据
    public void setColumnValue(PreparedStatement stmt, int index, String value) throws
            TxnException {
        // A null value skips the length check and is passed to setString as is.
        if (this.length > 0 && value != null && value.length() > this.length)
            throw new TxnDataException(
                    "SQL116:数据项的内容太大",
                    new StringBuffer().append(
                            "设置字段[").append(columnName).append(
                            "]的内容太大").toString());

        try {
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
