/*
 * Base for one column's condition in a WHERE clause: it works out the column text for the SQL
 * (whereItemName) and how to fetch the comparison value at run time (func). One of the two init
 * methods must run before getItemValue, since only they set func. The DataBus form picks the
 * source from valueFrom and valueItem; the other form always reads the input data.
 */
package cn.rensaza.plugin.dao.datasource.table.where.column;

import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.dao.iface.DaoColumn;
import cn.rensaza.common.dao.iface.DaoConfigFunction;
import cn.rensaza.common.dao.iface.DaoTable;
import cn.rensaza.common.dao.iface.DaoWhereColumn;
import cn.rensaza.common.dao.util.GenerateValue;

import java.sql.PreparedStatement;

/**
 * 功能： 具体的where语句某个字段的处理 其功能是为sql语句生成某个字段的where子句,取值为项名,常量或函数的3种可能性
 */
public abstract class WhereColumnImpl extends DaoWhereColumn
{
	protected ColumnValue func=null;	//输入数据的获取(表达式使用)
	/**
	 * Either the bare column name or table.column when funcInfo has a reference, such as
	 * t_user.name.
	 */
	protected String whereItemName=null;
	
	public WhereColumnImpl()
	{
	}
	/**
	 * Recomputes whereItemName whenever the name changes; the table prefix comes from
	 * getTableName(), or from funcInfo's table when that is null.
	 */
	public void setColumnName(String name)
	{
		super.setColumnName(name);
		if (funcInfo!=null && funcInfo.getRefrence()!=null)
		{
			String tn;
			if (getTableName()==null)
				tn=funcInfo.getTable().getTableName();
			else
				tn=getTableName();
			whereItemName=new StringBuffer().append(tn).append(".").append(name).toString();
		}
		else
			whereItemName=name;
	}
	protected void init(DataBus data)
		throws TxnException
	{
		super.init(data);
		final WhereColumnImpl info=this;
		// Operator 7 needs a second value item; the error text reports it as the missing second
		// BETWEEN argument.
		if (operator==7 && (valueItem2==null || valueItem2.length()==0))
			throw new TxnDataException("SQL111:输入数据错误","条件语句中字段["+columnName+"]的BETWEEN的第二个参数没有赋值"); 
		// With valueFrom 2, each fetch calls the method named by valueFunc on the table's
		// GenerateValue object, and a null result is an error.
		if (valueFrom==2)
		{
			/** 由转换函数生成 */
			if (valueFunc==null || valueFunc.length()==0)
				throw new TxnDataException("103101:类中没有找到该方法","服务端生成的变量["+columnName+"]没有定义转换函数");
			func=new ColumnValue(){
			public String getItemValue(TxnContext request,DataBus inputData)
					throws TxnException
				{
				DaoTable table=info.funcInfo.getTable();
				GenerateValue valueClass=table.getValueObject();
				if (valueClass==null)
					throw new TxnDataException("103101:类中没有找到该方法","表["+table.getTableName()+"]没有定义取值函数的类");
				String value=valueClass.callMethod(info.valueFunc,request,inputData,table,info.columnInfo);
				if (value==null)
					throw new TxnDataException("100103:数据项不存在","获取条件字段["+info.getColumnName()+"]的数据时错误");
				return value;
				}
			};
		} 
		else if (valueFrom==5)	
		{
			/** 取缺省值 */
			func=new ColumnValue(){
			// Default-value source: a null default raises an error only when the value is fetched,
			// not during init.
			public String getItemValue(TxnContext request,DataBus inputData)
					throws TxnException
				{
				String value=info.getDefaultValue();
				if (value==null)
					throw new TxnDataException("100103:数据项不存在","获取条件字段["+info.columnName+"]的缺省数据时错误");
				return value;
				}
			};
		}
		else
		{
			// Any other valueFrom reads valueItem: a name with a colon after its first character
			// is looked up through the TxnContext; any other name is read from the DataBus.
			String itemName=getValueItem();
			/** 取自session,request，上送数据中的数据 */
			if (itemName.indexOf(':')>0)
				func=new ColumnValue(){
				public String getItemValue(TxnContext request,DataBus inputData)
					throws TxnException
				{
					try
					{
						return request.getString(info.getValueItem());
					}
					catch (TxnException t)
					{
						// The context's exception is passed on with a note naming this column.
						t.addMessage(new StringBuffer().append("获取条件字段[").append(info.getColumnName()).append("]的数据时错误").toString());
						throw t;
					}
				}
				};
			else
			{
				/** 取自data中的数据,直接读取其数据项 */
				func=new ColumnValue(){
				public String getItemValue(TxnContext request,DataBus inputData)
					throws TxnException
				{
				String value=inputData.getValue(info.getValueItem());
				if (value==null)
					throw new TxnDataException("100103:数据项不存在","获取条件字段["+info.getColumnName()+"]的数据时错误");
				return value;
				}
			};
			}
		}
		// Same prefixing as setColumnName, based on the current name and table; funcInfo must be
		// non-null at this point.
		if (funcInfo.getRefrence()!=null)
		{
			String tn;
			if (getTableName()==null)
				tn=funcInfo.getTable().getTableName();
			else
				tn=getTableName();
			whereItemName=new StringBuffer().append(tn).append(".").append(getColumnName()).toString();
		}
		else
			whereItemName=getColumnName();
	}
	public void init(DaoConfigFunction funcDefine,DaoColumn column)
	{
		super.init(funcDefine,column);
		final WhereColumnImpl info=this;
		
		func=new ColumnValue(){
		public String getItemValue(TxnContext request,DataBus inputData)
				throws TxnException
			{
				String value=inputData.getValue(info.getValueItem());
				if (value==null)
					throw new TxnDataException("100103:数据项不存在","获取条件字段["+info.getColumnName()+"]的数据时错误");
				return value;
			}
		};
		// This form never adds a table prefix.
		whereItemName=column.getColumnName();
	}

	public String getItemValue(TxnContext request,DataBus data) 
		throws TxnException
	{
		return func.getItemValue(request,data);
	}
	/**
	 * Column metadata, when present, decides how the value is bound; otherwise it is bound as a
	 * string and any failure becomes an SQL118 data error.
	 */
	public void setColumnValue(PreparedStatement stmt,int index,String value)
		throws TxnException
	{
		if (columnInfo!=null)
			columnInfo.setColumnValue(stmt,index,value);
		else
		{
			try
			{
				stmt.setString(index,value);
			}
			catch (Throwable t)
			{
				throw new TxnDataException("SQL118:设置数据时错误","设置字段["+columnName+"]的数据时错误",t);
			}
		}
	}
}
