/*
 * Builds a parameterised update statement at init that sets each chosen column to a placeholder
 * and appends the prepared where clause. The columns follow the configured list or, without one,
 * the whole table. The where columns come from the where factory, so PrepareFunction binds them
 * after the set values.
 */
package cn.rensaza.plugin.dao.datasource.table.function.prepare;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.dao.aware.UpdateAware;
import cn.rensaza.common.dao.iface.DaoColumn;
import cn.rensaza.common.dao.iface.DaoSelectColumn;

/**
 * Update数据库表语句。
 */
public class PrepareUpdate extends PrepareFunction implements UpdateAware {

    /**
     * 初始化。
     */
    protected void init(DataBus data) throws TxnException {
        super.init(data);
        StringBuffer sqlBuilder = new StringBuffer("update ");
        sqlBuilder.append(table.getTableName());
        sqlBuilder.append(" set ");
        if (columnList == null) {
			sqlColumns = table.getColumns().toArray();
            for (int i = 0; i < sqlColumns.length; i++) {
                if (i > 0)
                    sqlBuilder.append(", ");
                sqlBuilder.append(sqlColumns[i].getColumnName());
                sqlBuilder.append(" = ?");
            }
        } else {
			DaoSelectColumn[] list = columnList;
			sqlColumns = new DaoColumn[list.length];
            for (int i = 0; i < list.length; i++) {
                if (i > 0)
                    sqlBuilder.append(", ");
                sqlBuilder.append(list[i].getColumnName());
                sqlBuilder.append(" = ?");
				sqlColumns[i] = list[i].getColumnInfo();
            }
        }
        // For table t with columns a and b the text so far is "update t set a = ?, b = ?", and
        // this adds " where " followed by the prepared where clause.
        sqlBuilder.append(" where ");
        sqlBuilder.append(getWhereClause());
        sqlStmt = sqlBuilder.toString();
		// whereColumns stays null without a where factory, and getSqlClause then binds only the
		// set values.
		if (whereFactory != null) whereColumns = whereFactory.getWhereColumns();
	}

}
