/*
 * Maps a binary (BLOB) column between the database and the string form used by the DAO layer.
 * Reading takes the column's binary stream, copies it in 4096-byte chunks into memory and decodes
 * the bytes with the platform default charset. Writing turns a string into bytes with that same
 * default charset, or takes raw bytes, and binds them as a sized stream. Failures are wrapped into
 * TxnException subclasses that carry the column name.
 */
package cn.rensaza.plugin.dao.datasource.table.column;

import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnErrorException;
import cn.rensaza.common.component.exception.TxnException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * 描述：  二进制数据字段对象处理类
 */
public class ColumnBinary extends ColumnImpl
{
    public String formatValue(String value) throws TxnException
    {
        // Binary values are passed through as given, without the quoting that the string-type
        // columns add.
        return value;
    }
    // 从记录中取数据
    public String getColumnValue(ResultSet row, int index) throws TxnException
    {

        String value = null;
        InputStream in = null;
        try
        {
            in = row.getBinaryStream(index);
            // A SQL NULL column yields a null stream, which is returned as an empty string rather
            // than null.
            if (in == null)
            {
                value = "";
            }
            else
            {
                value = readFile(in);
            }
        }
        catch (Exception e)
        {
            // Catching Exception also catches a TxnDataException thrown by readFile, so read
            // failures reach the caller as TxnErrorException with code SQL117.
            String info = new StringBuffer().append(
                    "从记录集获取BLOB字段[")
                    .append(columnName)
                    .append("]的数据时错误").toString();
            log.error(info, e);
            throw new TxnErrorException("SQL117:获取BLOB字段时错误", info, e);
        }
        finally
        {
            if (in != null)
            {
                // A failure to close is only logged, so it cannot replace the value already read
                // or the exception already thrown.
                try
                {
                    in.close();
                }
                catch (Throwable ex)
                {
                    log.error("关闭流时错误");
                }
            }
        }
        return value;
    }

    // 设置数据
    public void setColumnValue(PreparedStatement stmt, int index, String value) throws TxnException
    {
        try
        {
            // The byte count, not the character count, is passed as the stream length, and a
            // multi-byte character adds more than one. A null value fails here and is rethrown as
            // TxnDataException.
            byte[] bytes = value.getBytes();
            InputStream inputStream = new ByteArrayInputStream(bytes);
            stmt.setBinaryStream(index, inputStream, bytes.length);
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

    // 设置数据
    public void setColumnValue(PreparedStatement stmt, int index, byte[] value) throws TxnException
    {
        try
        {
            InputStream inputStream = new ByteArrayInputStream(value);
            stmt.setBinaryStream(index, inputStream, value.length);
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

    /**
     * 读取输入流的全部内容
     *
     * @param is 输入流
     * @return String 字符串
     */
    private String readFile(InputStream is) throws TxnException
    {
        int rc = 0;

        int bufferSize = 4096;
        byte[] buffer = new byte[bufferSize];
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try
        {
            do
            {
                rc = is.read(buffer, 0, bufferSize);
                if (rc > 0)
                {
                    out.write(buffer, 0, rc);
                }
            } while (rc != -1);
            out.flush();
            return out.toString();
        }
        catch (IOException e)
        {
            throw new TxnDataException("FILE02:读取文件错误", "读取文件的内容时错误", e);
        }
        finally
        {
            try
            {
                out.close();
            }
            catch (Exception e)
            {
                log.error("close array stream error");
            }
        }
    }
}
