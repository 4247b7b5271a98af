/*
 * Provides the shared setup for select operations. init builds one SelectColumn per output column,
 * numbered by its one-based position in the select list. The columns come from the configured
 * column list, or from all table columns when none is set, so this numbering must match the order
 * in which subclasses write their select items. getGroupClause and getRefrenceClause supply the
 * group by text and the reference join conditions that subclasses add to their SQL.
 */
package cn.rensaza.plugin.dao.datasource.table.function.select;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.dao.iface.DaoColumn;
import cn.rensaza.common.dao.iface.DaoColumnArray;
import cn.rensaza.common.dao.iface.DaoConfigFunction;
import cn.rensaza.common.dao.iface.DaoSelectColumn;

/**
 * SELECT函数。
 */
public abstract class SelectFunction extends DaoConfigFunction {

    protected SelectColumn[] selectColumns = null;

    /**
     * 初始化。
     * @param data DataBus
     * @throws TxnException 初始化时错误。
     */
	protected void init(DataBus data) throws TxnException {
		super.init(data);
		DaoSelectColumn[] cols = getColumnList();
		if (cols != null) {
            int itemNumber = cols.length;
            selectColumns = new SelectColumn[itemNumber];
            for (int i = 0; i < itemNumber; i++) {
                // Uses position i + 1 because JDBC result columns are numbered from 1.
                selectColumns[i] = new SelectColumn(i + 1, cols[i]);
            }
		} else {
			DaoColumn column = null;
			DaoColumnArray columnList = table.getColumns();
			int itemNumber = columnList.size();
			selectColumns = new SelectColumn[itemNumber];
			for (int i = 0; i < itemNumber; i++) {
				column = columnList.get(i);
				selectColumns[i] = new SelectColumn(i + 1, column);
			}
        }

    }

    /**
     * 取出Group by语句。
     * @return 分组语句。
     */
    protected String getGroupClause() {
        // Without group columns there is no grouping. Without references, the configured group
        // text is used as it is. With references, each group column is prefixed with the table
        // name, so columns a and b of table t give "t.a, t.b".
        if (groupColumns == null) return null;
        if (refrence == null) return groupDefine;
        String result=null;
        // 有内参时在字段前加上表名
        String tname = table.getTableName() + ".";
        for(int i=0; i < groupColumns.length; i++) {
            if (result == null) {
                result = tname + groupColumns[i].getColumnName();
            } else {
                result += ", " + tname + groupColumns[i].getColumnName();
            }
        }
        return result;
    }

    /**
     * 取出内参链接语句。
     * @return 内参链接语句。
     */
    protected String getRefrenceClause() {
        if (refrence == null) return null;
        // Skips null references and references without a link, and joins the rest with " and ". If
        // none remain, the result is null.
        String result = null;
        for(int i=0; i < refrence.length; i++) {
            if (refrence[i] == null) continue;
            if (refrence[i].getRefrenceLink() == null) continue;
            if (result == null) {
                result = refrence[i].getRefrenceLink();
            } else {
                result += " and " + refrence[i].getRefrenceLink();
            }
        }
        return result;
    }
}
