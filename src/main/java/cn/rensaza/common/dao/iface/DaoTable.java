/*
 * Loads a table definition from its XML configuration and acts as the hub for the other DAO
 * classes. Columns, primary key, foreign keys, indexes and named functions all keep a reference
 * back to it. getInstance caches one object per table name, created through the connection source
 * named by db-name, and callFunction dispatches to a configured DaoConfigFunction. The class also
 * renders create-table statements for the main, auth_ and hi_ tables and declares the
 * database-specific operations that subclasses provide.
 */
package cn.rensaza.common.dao.iface;

import cn.rensaza.common.component.array.StringArray;
import cn.rensaza.common.component.classloader.TxnClassFactory;
import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.component.xml.XmlParser;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.Recordset;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.dao.ds.source.ConnectSourceFactory;
import cn.rensaza.common.dao.ds.source.DBController;
import cn.rensaza.common.dao.func.SqlStatement;
import cn.rensaza.common.dao.util.GenerateValue;

import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * 数据库表. 表的配置文件为/WEB-INF/classes/config/table/表名.xml，配置项: table-name、db-name(缺省为缺省连接池)、
 * default-filter、check-flag(true时有auth_表)、backup-flag(true时有hi_历史表)、value-class(生成字段值的类)，
 * 记录集column、primary-key、foreign-key、index、function.
 */
public abstract class DaoTable {

	public static final String TABLE_CONFIG_PATH = "/WEB-INF/classes/config/table/";

	protected static Logger log = TxnLogger.getLogger(DaoTable.class.getName());

	/** 已经加载的表: 表名 -> DaoTable */
	private static HashMap tables = new HashMap();

	protected String tableName = null;

	protected String defaultFilter = null;

	protected DaoPrimaryKey primaryKey = null;

	protected DaoWhereClause whereFactory = null;

	protected DaoColumnArray columns = new DaoColumnArray();

	/**
	 * Points at the same array object as columns, so additions through either are seen by both
	 * unless a subclass reassigns one of them.
	 */
	protected DaoColumnArray configColumns = columns;

	private String dbName = null;

	private boolean checkFlag = false;

	private boolean backupFlag = false;

	private String valueClass = null;

	private GenerateValue valueObject = null;

	private DaoForeignKey[] foreignKeys = null;

	private DaoIndex[] indexs = null;

	/**
	 * Maps function name to DaoConfigFunction; a later function with the same name replaces an
	 * earlier one.
	 */
	private HashMap functions = new HashMap();

	/**
	 * 按表名取表对象: 第一次使用时读表的配置文件，由配置的连接池生成表对象(表不存在时创建)
	 */
	public static synchronized DaoTable getInstance(String tableName) throws TxnException {
		// The lookup and the put both run under the class lock, so each table is parsed at most
		// once. A failed parse or creation caches nothing, and the next call tries again.
		DaoTable table = (DaoTable) tables.get(tableName);
		if (table == null) {
			DataBus conf = XmlParser.parserXmlFile(TABLE_CONFIG_PATH + tableName + ".xml");
			table = ConnectSourceFactory.lookup(conf.getValue("db-name")).createDaoTableObject(conf);
			tables.put(tableName, table);
		}
		return table;
	}

	/**
	 * 执行表配置中的函数funcName
	 *
	 * @see DaoConfigFunction#execute(TxnContext, String, String)
	 */
	public int callFunction(String funcName, TxnContext request, String inputNode, String outputNode) throws TxnException {
		DaoConfigFunction func = (DaoConfigFunction) functions.get(funcName);
		// An unknown name raises TxnDataException instead of returning a count.
		if (func == null) {
			throw new TxnDataException("103101:类中没有找到该方法", "表[" + tableName + "]没有定义函数[" + funcName + "]");
		}
		return func.execute(request, inputNode, outputNode);
	}

	public void init(DataBus conf) throws TxnException {
		tableName = conf.getValue("table-name");
		defaultFilter = conf.getValue("default-filter");
		checkFlag = "true".equals(conf.getValue("check-flag"));
		backupFlag = "true".equals(conf.getValue("backup-flag"));
		valueClass = conf.getValue("value-class");
		// Columns are loaded first because the primary key, foreign keys and functions all resolve
		// names against them.
		DataBus[] list = getRecords(conf, "column");
		for (int ii = 0; ii < list.length; ii++) {
			columns.add(createColumn(list[ii]));
		}
		list = getRecords(conf, "primary-key");
		// Only the first primary-key record is used; any extra ones are ignored.
		if (list.length > 0) {
			primaryKey = createPrimaryKey(list[0]);
		}
		list = getRecords(conf, "foreign-key");
		if (list.length > 0) {
			foreignKeys = new DaoForeignKey[list.length];
			for (int ii = 0; ii < list.length; ii++) {
				foreignKeys[ii] = createForeignKey(list[ii]);
			}
		}
		list = getRecords(conf, "index");
		if (list.length > 0) {
			indexs = new DaoIndex[list.length];
			for (int ii = 0; ii < list.length; ii++) {
				indexs[ii] = createIndex(list[ii]);
			}
		}
		// Functions come last because their init reads the primary key and foreign keys. One
		// config record may yield several function objects, and each is set up from that same
		// record.
		list = getRecords(conf, "function");
		for (int ii = 0; ii < list.length; ii++) {
			DaoConfigFunction[] funcs = newDaoFunction(list[ii]);
			for (int jj = 0; jj < funcs.length; jj++) {
				funcs[jj].setTable(this);
				// setTable must come before init, which resolves columns through the table.
				funcs[jj].init(list[ii]);
				functions.put(funcs[jj].getFuncName(), funcs[jj]);
			}
		}
	}

	private static DataBus[] getRecords(DataBus conf, String name) {
		Object value = conf.get(name);
		// A missing section, or a value that is not a Recordset, yields an empty array, so the
		// init loops simply skip it.
		return value instanceof Recordset ? ((Recordset) value).toArray() : new DataBus[0];
	}

	public String getDbName() {
		return dbName;
	}

	public void setDbName(String dbName) {
		this.dbName = dbName;
	}

	public String getTableName() {
		return tableName;
	}

	public String getDefaultFilter() {
		return defaultFilter;
	}

	public boolean isCheckFlag() {
		return checkFlag;
	}

	public boolean isBackupFlag() {
		return backupFlag;
	}

	/**
	 * 按字段名(不区分大小写)取字段，没有时为null
	 */
	public DaoColumn getColumn(String columnName) {
		// A linear, case-insensitive scan that returns the first match; a null name never matches.
		for (int ii = 0; ii < columns.size(); ii++) {
			if (columns.get(ii).getColumnName().equalsIgnoreCase(columnName)) {
				return columns.get(ii);
			}
		}
		return null;
	}

	public DaoColumnArray getColumns() {
		return columns;
	}

	/**
	 * 全部字段名，用逗号分隔
	 */
	public String getColumnString() {
		StringBuffer result = new StringBuffer();
		for (int ii = 0; ii < columns.size(); ii++) {
			// Columns id and name give "id, name".
			result.append(ii == 0 ? "" : ", ").append(columns.get(ii).getColumnName());
		}
		return result.toString();
	}

	public DaoPrimaryKey getPrimaryKey() {
		return primaryKey;
	}

	public DaoForeignKey[] getForeignKeys() {
		return foreignKeys;
	}

	public DaoIndex[] getIndexs() {
		return indexs;
	}

	public DaoWhereClause getWhereFactory() {
		return whereFactory;
	}

	/**
	 * 主键的条件子句
	 */
	public String getDefaultWhereClause(TxnContext request, DataBus data) throws TxnException {
		return whereFactory == null ? null : whereFactory.getWhereClause(request, data);
	}

	/**
	 * 生成字段值的对象: 表配置的value-class，否则为连接池的value-class；都没有时为null
	 */
	public synchronized GenerateValue getValueObject() throws TxnException {
		if (valueObject == null) {
			// The table's own value-class takes precedence over the one from the connection pool
			// named by dbName.
			String className = valueClass != null ? valueClass : ConnectSourceFactory.lookup(dbName).getValueClass();
			// An object is created and cached only for a non-null class name, so a table with none
			// repeats the lookup on every call.
			if (className != null) {
				valueObject = (GenerateValue) TxnClassFactory.getInstance().getObject(this, className);
			}
		}
		return valueObject;
	}

	/**
	 * 建表语句和建索引语句，用';'分隔
	 */
	public String getTableStatement() throws TxnException {
		// Without a primary key, both the constraint name and the column list are passed as null.
		StringBuffer result = new StringBuffer(getCreateTableStmt(tableName, columns.toArray(),
				primaryKey == null ? null : primaryKey.getName(), primaryKey == null ? null : primaryKey.getColumnString()));
		StringArray indexes = getCreateIndexsStmt();
		for (int ii = 0; indexes != null && ii < indexes.size(); ii++) {
			// Each index statement is appended after ";" and a newline, giving "create table
			// ...;\ncreate index ...".
			result.append(";\n").append(indexes.get(ii));
		}
		return result.toString();
	}

	/**
	 * 审核表auth_表名: 与本表的字段和主键相同
	 */
	public String getAuthTableStatement() throws TxnException {
		// Uses the same columns and key columns as the main table, but no constraint name.
		return getCreateTableStmt("auth_" + tableName, columns.toArray(), null, primaryKey == null ? null : primaryKey.getColumnString());
	}

	/**
	 * 历史表hi_表名: 历史记录号、备份时间、备份用户和本表的全部字段
	 */
	public String getBackupTableStatement() throws TxnException {
		// Each row gives name, data-type, length and not-null for one extra history column.
		String[][] backup = { { "h_record_id_", "varchar", "24", "true" }, { "h_back_time_", "char", "14", "false" },
				{ "h_back_user_", "varchar", "24", "false" } };
		// The three history columns come first, then every table column in order. They are built
		// through createColumn but never added to columns.
		DaoColumn[] list = new DaoColumn[columns.size() + backup.length];
		for (int ii = 0; ii < backup.length; ii++) {
			DataBus data = new DataBus();
			data.setValue("name", backup[ii][0]);
			data.setValue("data-type", backup[ii][1]);
			data.setValue("length", backup[ii][2]);
			data.setValue("not-null", backup[ii][3]);
			list[ii] = createColumn(data);
		}
		System.arraycopy(columns.toArray(), 0, list, backup.length, columns.size());
		// The key is h_record_id_ alone, not the table's own primary key.
		return getCreateTableStmt("hi_" + tableName, list, null, "h_record_id_");
	}

	public abstract DBController getConnection() throws TxnException;

	public abstract DaoColumn createColumn(DataBus conf) throws TxnException;

	public abstract DaoPrimaryKey createPrimaryKey(DataBus conf) throws TxnException;

	public abstract DaoForeignKey createForeignKey(DataBus conf) throws TxnException;

	public abstract DaoIndex createIndex(DataBus conf) throws TxnException;

	protected abstract DaoConfigFunction[] newDaoFunction(DataBus conf) throws TxnException;

	public abstract DaoWhereColumn newWhereColumn(DataBus columnDefine) throws TxnException;

	/**
	 * Called from DaoConfigFunction.init with the function's where-column records. When there are
	 * none, createDefaultWhereFactory is used instead and receives the primary-key columns or an
	 * empty array.
	 */
	protected abstract DaoWhereClause createWhereFactory(DaoConfigFunction func, String whereDefine, String defaultWhereClause,
			DataBus[] whereColumns) throws TxnException;

	protected abstract DaoWhereClause createDefaultWhereFactory(DaoConfigFunction func, String defaultWhereClause, DaoColumn[] keys)
			throws TxnException;

	protected abstract String getCreateTableStmt(String tableName, DaoColumn[] columns, String pkName, String pkColumns) throws TxnException;

	protected abstract StringArray getCreateIndexsStmt();

	public abstract String getDefaultInsertClause(TxnContext request, DataBus data) throws TxnException;

	public abstract String getDefaultUpdateClause(TxnContext request, DataBus data) throws TxnException;

	public abstract DataBus getRecord(String primaryKey) throws TxnException;

	public abstract DataBus getRecord(DataBus primaryKey) throws TxnException;

	public abstract int deleteRecord(String primaryKey) throws TxnException;

	public abstract int deleteRecord(DataBus primaryKey) throws TxnException;

	public abstract Recordset getHistoryLog(String primaryKey) throws TxnException;

	public abstract int getHistoryLog(TxnContext request, String inputNode, String outputNode) throws TxnException;

	public abstract int executeSelect(String sql, DataBus result, String outputNode) throws TxnException;

	public abstract int executeRowset(String sql, DataBus result, String outputNode) throws TxnException;

	public abstract int executeRowset(String sql, TxnContext result, String outputNode, int startRow, int maxRows) throws TxnException;

	public abstract int executeUpdate(String sql) throws TxnException;

	public abstract int executeBatch(SqlStatement[] sqlStmt) throws TxnException;

	public abstract String exportSqlData(String whereClause) throws TxnException;
}
