/*
 * Builds a parameterised insert statement for the table at init, with one placeholder per column.
 * The columns come from the configured column list when there is one, otherwise from every table
 * column. That single order fixes both the column names in the text and the sqlColumns array that
 * PrepareFunction binds by position.
 */
package cn.rensaza.plugin.dao.datasource.table.function.prepare;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.dao.aware.InsertAware;
import cn.rensaza.common.dao.iface.DaoColumn;

/**
 * Insert数据库表语句。
 */
public class PrepareInsert extends PrepareFunction implements InsertAware {
    /**
     * 初始化。
     */
    protected void init(DataBus data) throws TxnException {
        super.init(data);
        StringBuffer sqlBuilder = new StringBuffer("insert into ");
        sqlBuilder.append(table.getTableName());
        sqlBuilder.append("(");
        if (columnList != null) {
			sqlColumns = new DaoColumn[columnList.length];
            for (int i = 0; i < columnList.length; i++) {
                if (i > 0)
                    sqlBuilder.append(", ");
                sqlBuilder.append(columnList[i].getColumnName());
				sqlColumns[i] = columnList[i].getColumnInfo();
            }
        } else {
			sqlColumns = table.getColumns().toArray();
            for (int i = 0; i < sqlColumns.length; i++) {
                if (i > 0)
                    sqlBuilder.append(", ");
                sqlBuilder.append(sqlColumns[i].getColumnName());
            }
        }
        // Writes one placeholder per column; for two columns the loop gives "values(? ,? " and the
        // closing bracket completes it.
        sqlBuilder.append(") values(");
        for (int i = 0; i < sqlColumns.length; i++) {
            if (i > 0) sqlBuilder.append(",? ");
			else sqlBuilder.append("? ");
        }
        sqlBuilder.append(")");
        sqlStmt = sqlBuilder.toString();
    }
}
