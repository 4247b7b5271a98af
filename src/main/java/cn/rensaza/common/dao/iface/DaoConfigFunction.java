/*
 * Turns one function entry of a table configuration into a runnable database call. init runs after
 * setTable and resolves the group-by columns, referenced foreign keys and column list against the
 * owning table, then builds the where-clause factory. execute splits the input into records and
 * asks the subclass for one SqlStatement per record. It runs them all in a single executeSql call
 * and passes each built statement to closeSqlStatement. getTableList and the where factory supply
 * the table list and conditions that subclasses write into SQL.
 */
package cn.rensaza.common.dao.iface;

import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.Recordset;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.dao.aware.SelectAware;
import cn.rensaza.common.dao.func.SqlStatement;

import org.apache.log4j.Logger;

/**
 * 表配置中定义的数据库函数. 配置项: name、func-type(select、rowset、insert、update、delete、procedure、statistic，
 * 缺省为select)、column-list(用逗号分隔)、group-by、order-by、references(关联的外键名，用逗号分隔)、
 * max-record(记录集缺省的每页记录数，缺省为10)、default-filter(缺省为表的过滤条件)、where-define、记录集where-column.
 */
public abstract class DaoConfigFunction {

	protected static Logger log = TxnLogger.getLogger(DaoConfigFunction.class.getName());

	private static final String[] FUNC_TYPES = { "select", "select", "rowset", "insert", "update", "delete", "procedure", "statistic" };

	protected DaoTable table = null;

	/** 配置的字段列表，null时为表的全部字段 */
	protected DaoSelectColumn[] columnList = null;

	protected DaoColumn[] groupColumns = null;

	protected String groupDefine = null;

	/** 关联的外键，没有时为null */
	protected DaoForeignKey[] refrence = null;

	protected String orderbyClause = null;

	protected DaoWhereClause whereFactory = null;

	private String funcName = null;

	private int funcType = 1;

	private int maxRecord = 10;

	public void setTable(DaoTable table) {
		this.table = table;
	}

	public DaoTable getTable() {
		return table;
	}

	protected void init(DataBus conf) throws TxnException {
		funcName = conf.getValue("name");
		String type = conf.getValue("func-type");
		// Slot 0 duplicates "select" and indexOf starts at 1, so "select" maps to 1. An unknown
		// name gives 0, which Math.max lifts to 1, so any unrecognised func-type runs as select.
		funcType = type == null ? 1 : Math.max(DaoColumn.indexOf(FUNC_TYPES, type), 1);
		String max = conf.getValue("max-record");
		// A max-record that is present but non-numeric becomes 0 through toInt, not the default
		// 10.
		maxRecord = max == null ? maxRecord : DaoColumn.toInt(max);
		orderbyClause = conf.getValue("order-by");
		groupDefine = conf.getValue("group-by");
		// Each name is trimmed and must exist in the table, or findColumn throws; "a, b" gives two
		// columns.
		if (groupDefine != null) {
			String[] names = groupDefine.split(",");
			groupColumns = new DaoColumn[names.length];
			for (int ii = 0; ii < names.length; ii++) {
				groupColumns[ii] = findColumn(names[ii].trim());
			}
		}
		String references = conf.getValue("references");
		if (references != null) {
			String[] names = references.split(",");
			refrence = new DaoForeignKey[names.length];
			for (int ii = 0; ii < names.length; ii++) {
				refrence[ii] = findForeignKey(names[ii].trim());
			}
		}
		String columns = conf.getValue("column-list");
		if (columns != null) {
			String[] names = columns.split(",");
			columnList = new DaoSelectColumn[names.length];
			for (int ii = 0; ii < names.length; ii++) {
				columnList[ii] = new DaoSelectColumn(this, names[ii].trim());
			}
		}
		// The function's own default-filter wins; otherwise the table's filter is used, which may
		// be null.
		String filter = conf.getValue("default-filter") == null ? table.getDefaultFilter() : conf.getValue("default-filter");
		String whereDefine = conf.getValue("where-define");
		Object whereColumns = conf.get("where-column");
		// With where-column records, the factory is built from them and where-define. Otherwise
		// the conditions default to the primary-key columns, or to none when the table has no
		// primary key.
		if (whereColumns instanceof Recordset) {
			whereFactory = table.createWhereFactory(this, whereDefine, filter, ((Recordset) whereColumns).toArray());
		} else {
			DaoPrimaryKey key = table.getPrimaryKey();
			whereFactory = table.createDefaultWhereFactory(this, filter, key == null ? new DaoColumn[0] : key.getColumnList());
		}
	}

	private DaoColumn findColumn(String name) throws TxnException {
		DaoColumn column = table.getColumn(name);
		if (column == null) {
			throw new TxnDataException("SQL203:函数配置字段没有找到", "在[" + funcName + "]语句中配置的字段[" + name + "]不存在");
		}
		return column;
	}

	private DaoForeignKey findForeignKey(String name) throws TxnException {
		DaoForeignKey[] keys = table.getForeignKeys();
		// A null foreign-key list falls through to the exception, the same as a name that is not
		// found. Matching is case-sensitive.
		for (int ii = 0; keys != null && ii < keys.length; ii++) {
			if (name.equals(keys[ii].getName())) {
				return keys[ii];
			}
		}
		throw new TxnDataException("SQL203:函数配置字段没有找到", "在[" + funcName + "]语句中配置的外键[" + name + "]不存在");
	}

	public String getFuncName() {
		return funcName;
	}

	/**
	 * 函数类型: 1查询 2记录集 3增加 4修改 5删除 6存储过程 7统计
	 */
	public int getFuncType() {
		return funcType;
	}

	public DaoSelectColumn[] getColumnList() {
		return columnList;
	}

	public DaoForeignKey[] getRefrence() {
		return refrence;
	}

	public DaoWhereClause getWhereFactory() {
		return whereFactory;
	}

	protected int getMaxRecord() {
		return maxRecord;
	}

	/**
	 * 查询语句的表: 本表和关联的外表
	 */
	protected String getTableList() {
		StringBuffer result = new StringBuffer(table.getTableName());
		for (int ii = 0; refrence != null && ii < refrence.length; ii++) {
			// A table emp with one reference whose foreign name is dept gives "emp, dept".
			result.append(", ").append(refrence[ii].getForeignName());
		}
		return result.toString();
	}

	protected String getWhereClause(TxnContext request, DataBus data) throws TxnException {
		return whereFactory == null ? null : whereFactory.getWhereClause(request, data);
	}

	/**
	 * 执行函数: 输入为inputNode下的记录(记录集时为每一条记录；inputNode为null时为request本身)，
	 * 每条输入记录生成一组SQL语句，一起执行，结果放在outputNode下
	 *
	 * @return 执行的结果，如查询到或修改的记录数
	 */
	public int execute(TxnContext request, String inputNode, String outputNode) throws TxnException {
		DataBus[] inputData;
		// A null inputNode uses the request itself as the single input record.
		Object input = inputNode == null ? request : request.get(inputNode);
		// Only a non-empty Recordset is split into records. An empty Recordset, a missing node or
		// any other object becomes one record, which is an empty DataBus when the value is not a
		// DataBus.
		if (input instanceof Recordset && ((Recordset) input).size() > 0) {
			inputData = ((Recordset) input).toArray();
		} else {
			inputData = new DataBus[] { input instanceof DataBus ? (DataBus) input : new DataBus() };
		}
		// Select-type functions need a DataBus under outputNode to write into, so one is created
		// when the node is absent or holds something else.
		if (this instanceof SelectAware && outputNode != null && !(request.get(outputNode) instanceof DataBus)) {
			request.put(outputNode, new DataBus());
		}
		SqlStatement[] stmts = new SqlStatement[inputData.length];
		try {
			for (int ii = 0; ii < inputData.length; ii++) {
				stmts[ii] = getSqlClause(request, inputData[ii]);
			}
			// All statements are built before executeSql runs, so a failure while building one
			// record's SQL stops the call before execution.
			return executeSql(stmts, request, inputData, outputNode);
		} finally {
			// This runs even when building or executing fails; entries after a failed build are
			// still null and are skipped.
			for (int ii = 0; ii < stmts.length; ii++) {
				if (stmts[ii] != null) {
					closeSqlStatement(stmts[ii]);
				}
			}
		}
	}

	protected abstract SqlStatement getSqlClause(TxnContext request, DataBus data) throws TxnException;

	protected abstract int executeSql(SqlStatement[] sqlStmts, TxnContext request, DataBus[] inputData, String outputNode) throws TxnException;

	/**
	 * Does nothing here; subclasses that keep resources in a SqlStatement can override it to
	 * release them.
	 */
	protected void closeSqlStatement(SqlStatement stmt) {
	}
}
