/*
 * Stored-procedure function whose two hooks use none of their arguments: getSqlClause returns null
 * and executeSql returns 1 without touching the database or the data bus.
 */
package cn.rensaza.plugin.dao.datasource.table.function;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.dao.func.SqlStatement;
import cn.rensaza.common.dao.iface.DaoConfigFunction;

/**
 * 执行存储过程的Function
 */
public class SqlProcedure extends DaoConfigFunction {


	/**
	 * 生成对应的sql语句
	 */
	protected SqlStatement getSqlClause(TxnContext request, DataBus data)
		throws TxnException {
		return null;
	}
    
	/**
	 * 执行数据库操作
	 */
	protected int executeSql(
		SqlStatement[] sqlStmts,
		TxnContext request,
		DataBus[] inputData,
		String outputNode)
		throws TxnException {
		return 1;
	}
}
