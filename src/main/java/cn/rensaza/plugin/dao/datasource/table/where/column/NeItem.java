/*
 * Produces a not-equal test on one column with !=, either embedding the value in the SQL or
 * leaving a ? placeholder.
 */
package cn.rensaza.plugin.dao.datasource.table.where.column;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.DataBus;

/**
 * 功能： 不等于项
 */
public class NeItem extends WhereColumnImpl
{
	
	/** 准备where语句的某个字段的语句 */
	public String prepareWhereItem(DataBus data,String value)
		throws TxnException
	{
		StringBuffer sb = new StringBuffer();
		sb.append(whereItemName);
		sb.append("!=");
		// Without column metadata the value becomes a quoted string literal; with it,
		// columnInfo.formatValue supplies the literal. An empty value is not checked and gives
		// whereItemName!=''.
		if (columnInfo == null)
		{
			sb.append("'");
			appendQuoted(sb,value);
			sb.append("'");
		}
		else
			sb.append(columnInfo.formatValue(value));
		return sb.toString();
	}
	/** 将值写入单引号内的字符串常量,单引号以两个单引号表示 */
	private static void appendQuoted(StringBuffer sb,String value)
	{
		for (int i=0;i<value.length();i++)
		{
			char c=value.charAt(i);
			if (c=='\'')
				sb.append("''");
			else
				sb.append(c);
		}
	}
	public String prepareWhereItem()
	{
		StringBuffer sb = new StringBuffer();
		sb.append(whereItemName);
		sb.append(" != ?");
		return sb.toString();
	}
}
