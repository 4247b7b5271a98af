/*
 * Statistics function shaped like the procedure one: getSqlClause returns null, and executeSql
 * returns 1 without reading its statements, context, input data or output node.
 */
package cn.rensaza.plugin.dao.datasource.table.function;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.dao.func.SqlStatement;
import cn.rensaza.common.dao.iface.DaoConfigFunction;

public class SqlStatistic extends DaoConfigFunction {

	protected SqlStatement getSqlClause(TxnContext request, DataBus data)
		throws TxnException {
		return null;
	}

	/**
	 * @return int 返回成功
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
