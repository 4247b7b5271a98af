/*
 * Base class for the typed column handlers. In init it picks a ColumnValue strategy from the
 * value-from setting, and getItemValue uses that strategy to produce a column's value for a
 * request. init must therefore run before getItemValue is called with a request. Empty values are
 * then turned into null, rejected, or kept as empty text, according to the emptyIsNull and notNull
 * settings.
 */
package cn.rensaza.plugin.dao.datasource.table.column;

import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.dao.iface.DaoColumn;
import cn.rensaza.plugin.dao.datasource.table.column.value.AutoColumn;
import cn.rensaza.plugin.dao.datasource.table.column.value.ColumnValue;
import cn.rensaza.plugin.dao.datasource.table.column.value.GenerateColumn;
import cn.rensaza.plugin.dao.datasource.table.column.value.InputColumn;
import cn.rensaza.plugin.dao.datasource.table.column.value.InputDefaultColumn;
import cn.rensaza.plugin.dao.datasource.table.column.value.SequenceColumn;
import cn.rensaza.plugin.dao.datasource.table.column.value.UUIDColumn;

/**
 * 描述：  字段对象处理类
 */
public abstract class ColumnImpl extends DaoColumn
{

    /**
     * The strategy is chosen once in init from valueFrom, and it supplies the value whenever
     * getItemValue receives a request.
     */
    private ColumnValue columnValue = null;

    // 初始化信息
    public void init(DataBus info) throws TxnException
    {
        super.init(info);
        // valueFrom and defaultValue are read only after super.init has run with the same
        // configuration.
        switch (valueFrom)
        {
            // 输入项
            case 1:
                if (defaultValue != null)
                {
                    // Input columns get one of two strategies, depending on whether a default
                    // value is configured.
                    columnValue = new InputDefaultColumn(this);
                }
                else
                {
                    columnValue = new InputColumn(this);
                }
                break;

            // 产生
            case 2:
                columnValue = new GenerateColumn(this);
                break;

            // 序列
            case 3:
                columnValue = new SequenceColumn(this);
                break;

            // 自动
            case 4:
                columnValue = new AutoColumn(this);
                break;

            // UUID
            case 5:
                columnValue = new UUIDColumn(this);
                break;
            default:
                // Any other code is rejected with SQL112, and the message quotes the raw
                // value-from entry from the configuration.
                throw new TxnDataException("SQL112:不支持的数据来源方式", new StringBuffer().append(
                                "不支持的数据来源:")
                                .append(info.getValue("value-from"))
                                .toString());
        }

    }

    // 获取某个数据项的内容。如果为空，根据配置确定该值是否允许为空
    public String getItemValue(TxnContext request, DataBus inputData) throws TxnException
    {
        String value;

        // Without a request the strategy is bypassed, and the value is read straight from
        // inputData under the column's Java name.
        if (request == null)
        {
            value = inputData.getValue(javaName);

            if (value == null || value.length() == 0)
            {
                // emptyIsNull is checked before notNull, so a column with both flags set returns
                // null instead of failing.
                if (emptyIsNull)
                {
                    return null;
                }

                if (notNull)
                {
                    throw new TxnDataException("SQL111:输入数据错误", new StringBuffer().append(
                                    "数据项[").append(columnName).append("]的内容为空")
                            .toString());
                }

                value = "";
            }
        }
        else
        {
            value = columnValue.getItemValue(request, inputData);

            // The strategy's result goes through the same empty-value rules as the direct read
            // above.
            if (value.length() == 0)
            {
                if (emptyIsNull)
                {
                    return null;
                }

                if (notNull)
                {
                    throw new TxnDataException("SQL111:输入数据错误", new StringBuffer().append(
                                    "数据项[").append(columnName).append("]的内容为空")
                            .toString());
                }

            }
        }

        return value;
    }
}
