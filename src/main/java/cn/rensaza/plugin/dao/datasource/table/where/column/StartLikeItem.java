/*
 * Produces a LIKE test whose pattern starts with %, so it matches column text ending with the
 * given value. The literal form embeds the pattern, while the placeholder form uses like ? and
 * setColumnValue adds the % when binding.
 */
package cn.rensaza.plugin.dao.datasource.table.where.column;

import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.DataBus;

import java.sql.PreparedStatement;

/**
 * 功能： 以%开头的 like语句 <br>
 */
public class StartLikeItem extends WhereColumnImpl
{
	
	/** 准备where语句的某个字段的语句 */
	public String prepareWhereItem(DataBus data,String value)
		throws TxnException
	{
		// An empty value drops the test by returning the always-true 1=1, so the condition filters
		// nothing.
		if (value.length() == 0)
			return "1=1";
		StringBuffer sb = new StringBuffer();
		sb.append(whereItemName);
		sb.append(" like '%");
		appendQuoted(sb,value);
		sb.append("'");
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
		sb.append(" like ?");
		return sb.toString();
	}

	public void setColumnValue(PreparedStatement stmt,int index,String value)
		throws TxnException
	{
		try
		{
			// Binds %value as text, so abc becomes %abc; columnInfo is not consulted here.
			stmt.setString(index,new StringBuffer().append("%").append(value).toString());
		}
		catch (Throwable t)
		{
			throw new TxnDataException("SQL118:设置数据时错误","设置字段["+columnName+"]的数据时错误",t);
		}
	}
}
