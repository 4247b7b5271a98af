/*
 * Maps a floating-point column. formatValue normalises input into a numeric SQL literal, while
 * reads and binds pass the value through as text. Read and bind errors are rethrown as
 * TxnDataException naming the column.
 */
package cn.rensaza.plugin.dao.datasource.table.column;

import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * 描述：  浮点数类型数据字段对象处理类
 */
public class ColumnDecimal extends ColumnImpl
{

    public String formatValue(String value) throws TxnException
    {
        // Empty input is treated as zero and gives 0.00 rather than an error.
        if (value.length() == 0)
            return "0.00";

        try
        {
            // The result is Double's text form, not the input: "1" becomes "1.0" and "1e3" becomes
            // "1000.0". Text that does not parse, such as "abc", fails with SQL111.
            return String.valueOf(Double.parseDouble(value));
        }
        catch (Exception e)
        {
            throw new TxnDataException("SQL111:输入数据错误", new StringBuffer().append(
                    "字段[").append(columnName).append("]的内容[").append(value).append("]不是浮点数")
                    .toString(), e);
        }
    }

    // 从记录中取数据
    public String getColumnValue(ResultSet row, int index) throws TxnException
    {
        try
        {
            String value = row.getString(index);
            return value != null ? value.trim() : "";
        }
        catch (SQLException e)
        {
            throw new TxnDataException("SQL119:从记录中取数据时错误", new StringBuffer().append(
                    "从记录集取字段[").append(columnName).append("]的数据时错误").toString(), e);
        }
        catch (Throwable e)
        {
            // Any other Throwable from the driver is wrapped the same way, so callers only see
            // TxnDataException.
            throw new TxnDataException("SQL119:从记录中取数据时错误", new StringBuffer().append(
                    "从记录集取字段[").append(columnName).append("]的数据时错误").toString(), e);
        }

    }

    // 设置数据
    public void setColumnValue(PreparedStatement stmt, int index, String value) throws TxnException
    {
        try
        {
            // The text is bound unchanged; it is not run through formatValue first.
            stmt.setString(index, value);
        }
        catch (Throwable e)
        {
            throw new TxnDataException(
                    "SQL118:设置数据时错误",
                    new StringBuffer().append(
                            "设置字段[").append(columnName)
                            .append("]的数据时错误").toString(), e);
        }
    }

}
