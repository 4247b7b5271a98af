/*
 * Reads one column definition from table configuration and turns it into codes and flags that
 * subclasses use to fetch, format and bind the column's value. init converts data-type, value-from
 * and the other text settings into numbers through indexOf and toInt, which fall back to 0 on bad
 * input instead of throwing. The owning DaoTable is attached separately through setTable. Each
 * database-specific subclass implements the four abstract methods.
 */
package cn.rensaza.common.dao.iface;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.TxnContext;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.apache.log4j.Logger;

/**
 * 表的一个字段. 配置项: name、java-name(缺省为name)、data-type、length、fraction、not-null、
 * empty-is-null、value-from(input、generate、sequence、auto、uuid，缺省为input)、default-value、
 * value-set(序列名或自动编号名)、func-name(生成值的方法名).
 */
public abstract class DaoColumn {

	protected static Logger log = TxnLogger.getLogger(DaoColumn.class.getName());

	/** data-type对应的类型代码: 1整数 2长整数 3小数 4定长字符 5变长字符 6日期 7时间戳 8主键 9二进制 10时间 */
	private static final String[] DATA_TYPES = { "char", "int", "long", "decimal", "char", "varchar", "date", "timestamp", "key", "binary", "time" };

	/** value-from对应的取值方式代码: 1输入 2生成 3序列 4自动编号 5UUID */
	private static final String[] VALUE_FROMS = { "", "input", "generate", "sequence", "auto", "uuid" };

	protected String columnName = null;

	protected String javaName = null;

	protected int length = 0;

	protected int valueFrom = 1;

	protected String defaultValue = null;

	protected boolean emptyIsNull = false;

	protected boolean notNull = false;

	private DaoTable table = null;

	private int dataType = 4;

	private int fractionLength = 0;

	private String valueSet = null;

	private String funcName = null;

	public void init(DataBus conf) throws TxnException {
		columnName = conf.getValue("name");
		javaName = conf.getValue("java-name") == null ? columnName : conf.getValue("java-name");
		String type = conf.getValue("data-type");
		// "integer" is accepted as an alias of "int". Slot 0 of DATA_TYPES is never matched
		// because indexOf starts at 1, so "char" gives 4.
		dataType = type == null ? 0 : indexOf(DATA_TYPES, type.equals("integer") ? "int" : type);
		// A missing or unknown type gives 0, which is turned into 4 (fixed-length char); for
		// example "text" becomes 0 and then 4.
		dataType = dataType == 0 ? 4 : dataType;
		length = toInt(conf.getValue("length"));
		fractionLength = toInt(conf.getValue("fraction"));
		notNull = "true".equals(conf.getValue("not-null"));
		emptyIsNull = "true".equals(conf.getValue("empty-is-null"));
		String from = conf.getValue("value-from");
		// A missing value-from means input (1), but an unrecognised word gives 0 from indexOf
		// rather than 1.
		valueFrom = from == null ? 1 : indexOf(VALUE_FROMS, from);
		defaultValue = conf.getValue("default-value");
		valueSet = conf.getValue("value-set");
		funcName = conf.getValue("func-name");
	}

	/**
	 * 名称在列表中的下标，没有时为0
	 */
	static int indexOf(String[] names, String name) {
		// The scan starts at 1, so slot 0 of each name table only reserves the code for "not
		// found".
		for (int ii = 1; ii < names.length; ii++) {
			if (names[ii].equals(name)) {
				return ii;
			}
		}
		return 0;
	}

	static int toInt(String value) {
		try {
			// Padded numbers are trimmed first; null or non-numeric text gives 0, so " 12 " gives
			// 12 and "abc" gives 0.
			return value == null ? 0 : Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public DaoTable getTable() {
		return table;
	}

	public void setTable(DaoTable table) {
		this.table = table;
	}

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public String getJavaName() {
		return javaName;
	}

	public int getDataType() {
		return dataType;
	}

	public int getLength() {
		return length;
	}

	public int getFractionLength() {
		return fractionLength;
	}

	public boolean getNotNull() {
		return notNull;
	}

	public String getValueSet() {
		return valueSet;
	}

	public String getFuncName() {
		return funcName;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	/**
	 * 字段的值: request为null时直接从inputData取，否则按取值方式取
	 */
	public abstract String getItemValue(TxnContext request, DataBus inputData) throws TxnException;

	/**
	 * 把值转换为SQL语句中的常量
	 */
	public abstract String formatValue(String value) throws TxnException;

	public abstract String getColumnValue(ResultSet row, int index) throws TxnException;

	public abstract void setColumnValue(PreparedStatement stmt, int index, String value) throws TxnException;
}
