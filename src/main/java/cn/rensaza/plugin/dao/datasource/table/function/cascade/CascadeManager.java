/*
 * Builds the cascade SQL statements that go with a configured table function, using one cascade
 * operation per eligible foreign key of the function's table. The constructor collects these
 * operations and decides whether the rows must be read before the cascade. If they must, it also
 * builds a select prefix over the table's columns. createCascadeOperate then feeds each cascade
 * either every pre-queried row or the caller's own data bus, and gathers the generated statements
 * in foreign-key order.
 */
package cn.rensaza.plugin.dao.datasource.table.function.cascade;

import cn.rensaza.common.component.array.ParamArray;
import cn.rensaza.common.component.array.ParamValue;
import cn.rensaza.common.component.array.StringArray;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.Recordset;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.dao.iface.DaoColumn;
import cn.rensaza.common.dao.iface.DaoConfigFunction;
import cn.rensaza.common.dao.iface.DaoForeignKey;
import cn.rensaza.common.dao.iface.DaoReferenceColumn;
import cn.rensaza.common.dao.iface.DaoTable;
import cn.rensaza.common.dao.iface.DaoWhereColumn;

import org.apache.log4j.Logger;

/**
 * <p> Description: 管理级联操作，准备级联前数据查询sql语句，产生级联操作</p>
 * @see CascadeOperateFactory
 */
public class CascadeManager {

	protected static Logger log =
		TxnLogger.getLogger(CascadeManager.class.getName());
	public static final String CASCADE_PRE_QUERY_RESULT =
		"cascade_pre_query_result";
	private boolean preQueryFlag = false;
	private String preQuerySql = null;

	private DaoConfigFunction function = null;
	private CascadeOperate[] cascadeOperates = null;

	/**
	 * 构造函数
	 */
	public CascadeManager(DaoConfigFunction function) throws TxnException {
		this.function = function;
		// This must run before the check below, because it is what sets preQueryFlag, and that
		// flag decides whether the select prefix is built.
		prepareCascadeOperate();
		if (preQueryFlag) {
			preQuerySql = preparePreQuerySql();
		}
	}

	/**
	 * 返回级联前是否查询
	 */
	public boolean needPreQuery() {
		return preQueryFlag;
	}

	/**
	 * 设置预处理的查询标志
	 * @param preQueryFlag  预处理查询标志
	 */
	public void setPreQueryFlag(boolean preQueryFlag) {
		this.preQueryFlag = preQueryFlag;
	}

	/**
	 * 返回CascadeOperate[]
	 */
	public CascadeOperate[] getCascadeOperate() {
		return cascadeOperates;
	}

	/**
	 * 创建级联操作
	 */
	private void prepareCascadeOperate() throws TxnException {
		DaoTable table = function.getTable();
		DaoForeignKey[] foreigns = table.getForeignKeys();
		if (foreigns == null || foreigns.length == 0)
			return;
		for (int i = 0; i < foreigns.length; i++) {
			// 跳过外键类型为3或删除动作为4的外键
			if (foreigns[i].getForeignType() == 3
				|| foreigns[i].getOnDelete() == 4)
				continue;
			// Once one key needs a pre-query, later keys are not checked and the flag stays true
			// for all.
			if (!preQueryFlag) {
				// A false result means the function's where clause cannot be fed to the cascade as
				// it stands, so the affected rows have to be selected first.
				if (!checkColumnFit(foreigns[i])) {
					preQueryFlag = true;
				}
			}
			CascadeOperate cascadeOperate =
				CascadeOperateFactory.getInstance().createCascadeOperate(
					function,
					foreigns[i]);
			addCascadeOperate(cascadeOperate);
		}

		// Without a pre-query the caller's bus feeds each cascade directly, so where columns
		// reading a different item are remapped, e.g. Java name id read from item old_id.
		if (!preQueryFlag) {
			ParamArray list = new ParamArray();
			DaoWhereColumn[] whereColumns = function.getWhereFactory().getWhereColumns();
			for (int j = 0; j < whereColumns.length; j++) {
				String valueItem = whereColumns[j].getValueItem();
				String javaName = whereColumns[j].getColumnInfo().getJavaName();
				if (valueItem.compareTo(javaName) != 0) {
					list.add(new ParamValue(javaName, valueItem));
				}
			}
			// The array can still be null here when every foreign key was skipped or the factory
			// returned no operation, so the remap loop is guarded.
			if (!list.isEmpty() && cascadeOperates != null) {
				for (int i = 0; i < cascadeOperates.length; i++) {
					cascadeOperates[i].changeValueItem(list);
				}
			}
		}

	}

	/**
	 * 把级联操作放到执行数据库操作的数组中
	 */
	private void addCascadeOperate(CascadeOperate cascadeOperate) {
		if (cascadeOperate == null)
			return;
		// The array grows by one on each add and copies the old entries, so the operations keep
		// the order of the foreign keys.
		if (cascadeOperates == null) {
			cascadeOperates = new CascadeOperate[1];
			cascadeOperates[0] = cascadeOperate;
		} else {
			int size = cascadeOperates.length;
			CascadeOperate[] temp = cascadeOperates;
			cascadeOperates = new CascadeOperate[size + 1];
			System.arraycopy(temp, 0, cascadeOperates, 0, size);
			cascadeOperates[size] = cascadeOperate;
		}
	}

	/**
	 * 检查where条件字段与外键字段是否匹配
	 */
	private boolean checkColumnFit(DaoForeignKey foreignKey) {
		// The where definition is lowercased first, so both " or " and " OR " force a pre-query.
		String whereDefine = function.getWhereFactory().getWhereDefine();
		if (whereDefine != null) {
			whereDefine = whereDefine.toLowerCase();
			if (whereDefine.indexOf(" or ") >= 0) {
				return false;
			}
		}
		DaoWhereColumn[] whereColumns =
			function.getWhereFactory().getWhereColumns();
		for (int j = 0; j < whereColumns.length; j++) {
			// A pre-query is also forced when any where column uses an operator other than 1.
			if (whereColumns[j].getOperator() != 1)
				return false;
		}
		DaoReferenceColumn[] referenceColumns = foreignKey.getReferences();
		// Every referenced column needs a where column of the same name, ignoring case. For
		// example, references A and B with only a where column a: A matches a, B finds nothing,
		// and the method returns false.
		for (int i = 0; i < referenceColumns.length; i++) {
			String foreignColumn = referenceColumns[i].getColumnName();
			int j = 0;
			for (j = 0; j < whereColumns.length; j++) {
				String whereColumnName = whereColumns[j].getColumnName();
				if (foreignColumn.compareToIgnoreCase(whereColumnName) == 0)
					break;
			}
			// Reaching the end of the inner loop without a break means no where column matched
			// this foreign column.
			if (j >= whereColumns.length) {
				log.debug("字段没有匹配：foreignColumn = " + foreignColumn);
				return false;
			}
		}
		return true;
	}

	/**
	 * 创建级联操作语句
	 */
	public StringArray createCascadeOperate(
		TxnContext context,
		DataBus data,
		String whereClause)
		throws TxnException {
		StringArray stmts = new StringArray();
		// This returns early, before preQuery, so no select is run when there is nothing to
		// cascade.
		if (cascadeOperates == null || cascadeOperates.length <= 0)
			return stmts;
		// Null means the pre-query found no rows, so no cascade statements are produced.
		DataBus[] cascadeWhere = preQuery(context, data, whereClause);
		if (cascadeWhere == null)
			return stmts;
		// One statement per cascade per row: 2 foreign keys and 3 pre-queried rows give 6
		// statements.
		for (int i = 0; i < cascadeOperates.length; i++) {
			for (int j = 0; j < cascadeWhere.length; j++) {
				String tmp =
					cascadeOperates[i].prepareCascadeOperate(
						context,
						cascadeWhere[j]);
				if (tmp != null) // 有设计错误时有可能是空的
					stmts.add(tmp);
			}
		}
		return stmts;
	}

	/**
	 * 准备数据库操作前的查询
	 */
	private DataBus[] preQuery(
		TxnContext context,
		DataBus data,
		String whereClause)
		throws TxnException {
		DataBus[] result = null;
		if (preQueryFlag) { // 需要预查询
			StringBuffer selectStmt = new StringBuffer();
			// The prefix already ends with " where ", so whereClause is appended as bare condition
			// text without the keyword.
			selectStmt.append(preQuerySql);
			selectStmt.append(whereClause);
			DaoTable table = function.getTable();
			// Rows are selected with the caller's where clause, and the temporary recordset is
			// removed afterwards so the context keeps no extra entry.
			table.executeRowset(
				selectStmt.toString(),
				context,
				CASCADE_PRE_QUERY_RESULT);
			Recordset list =
				context.getRecordset(CASCADE_PRE_QUERY_RESULT);
			// An empty result leaves result null, which the caller treats as nothing to cascade.
			if (list.size() > 0){
			    result = list.toArray();
			}
			context.remove(CASCADE_PRE_QUERY_RESULT);
		} else {
			// A one-element array makes the loop in createCascadeOperate produce exactly one
			// statement per cascade, built from the caller's bus.
			result = new DataBus[1];
			result[0] = data;
		}
		return result;
	}

	/**
	 * 准备预查询的sql语句
	 */
	private String preparePreQuerySql() {
		DaoTable table = function.getTable();
		DaoColumn[] daoColumns = table.getColumns().toArray();

		StringBuffer selectStmt = new StringBuffer();
		selectStmt.append("select ");
		// The flag records whether a column name has been written yet, so commas go only between
		// names. For example, columns a and b on table t give "select a, b from t where ".
		boolean flag = false;
		for (int i = 0; i < daoColumns.length; i++) {
			// 跳过数据类型为9的字段
			if (daoColumns[i].getDataType() == 9)
				continue;
			if (flag) {
				selectStmt.append(", ");
			} else {
				flag = true;
			}
			selectStmt.append(daoColumns[i].getColumnName());
		}
		// The table name comes after the column list and is followed by the dangling " where ",
		// which preQuery completes with the caller's clause.
		selectStmt.append(" from ").append(table.getTableName());
		selectStmt.append(" where ");
		return selectStmt.toString();
	}
}
