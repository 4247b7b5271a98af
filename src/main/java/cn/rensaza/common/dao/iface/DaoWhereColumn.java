/*
 * Turns one condition definition into codes that subclasses use to build a where item. Configured
 * conditions go through init(func, DataBus), which needs the function set first because it
 * resolves the column against the function's table. Primary-key conditions come from init(func,
 * DaoColumn), which fixes equals and input. Subclasses then read the value and render the item as
 * literal text or as a placeholder bound through setColumnValue.
 */
package cn.rensaza.common.dao.iface;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.TxnContext;

import java.sql.PreparedStatement;

/**
 * 条件子句中的一个字段. 配置项: name、table(关联表的表名)、
 * operator(eq、ne、lt、le、gt、ge、between、like、start、end、in，缺省为eq)、
 * value-from(input、generate、default，缺省为input)、value-item(缺省为字段的Java名称)、value-item2(between的第二个值)、
 * value-func(生成值的方法名)、default-value、empty-flag(ignore时值为空则不加这个条件；null时为is null条件).
 */
public abstract class DaoWhereColumn {

	/**
	 * Codes follow array position from 1, so eq is 1 and in is 11; an unknown operator gives 0.
	 */
	private static final String[] OPERATORS = { "", "eq", "ne", "lt", "le", "gt", "ge", "between", "like", "start", "end", "in" };

	/** value-from对应的代码: 1输入 2生成 5缺省值 */
	private static final String[] VALUE_FROMS = { "", "input", "generate", "", "", "default" };

	/** empty-flag对应的代码: 1值为空时出错 2 is null 3忽略这个条件 */
	private static final String[] EMPTY_FLAGS = { "", "error", "null", "ignore" };

	protected DaoConfigFunction funcInfo = null;

	protected DaoColumn columnInfo = null;

	protected String columnName = null;

	protected int operator = 1;

	protected int valueFrom = 1;

	protected String valueFunc = null;

	protected String valueItem2 = null;

	private String tableName = null;

	private String valueItem = null;

	private String defaultValue = null;

	private int emptyFlag = 1;

	public void init(DaoConfigFunction func, DataBus columnDefine) throws TxnException {
		// funcInfo must be set before init(DataBus), which reads the table from it.
		this.funcInfo = func;
		init(columnDefine);
	}

	protected void init(DataBus columnDefine) throws TxnException {
		String name = columnDefine.getValue("name");
		tableName = columnDefine.getValue("table");
		DaoTable table = funcInfo.getTable();
		// A condition that names another table keeps columnInfo null, so its value item falls back
		// to the raw name.
		if (tableName == null || tableName.equalsIgnoreCase(table.getTableName())) {
			columnInfo = table.getColumn(name);
		}
		String op = columnDefine.getValue("operator");
		operator = op == null ? 1 : DaoColumn.indexOf(OPERATORS, op);
		String from = columnDefine.getValue("value-from");
		// "default" maps to 5; a missing value means 1, and any unrecognised word gives 0.
		valueFrom = from == null ? 1 : DaoColumn.indexOf(VALUE_FROMS, from);
		valueItem = columnDefine.getValue("value-item");
		if (valueItem == null) {
			// A condition named dept_id whose column has the Java name deptId reads deptId from
			// the input unless value-item says otherwise.
			valueItem = columnInfo == null ? name : columnInfo.getJavaName();
		}
		valueItem2 = columnDefine.getValue("value-item2");
		valueFunc = columnDefine.getValue("value-func");
		defaultValue = columnDefine.getValue("default-value");
		String flag = columnDefine.getValue("empty-flag");
		// A missing empty-flag means 1 (error); unknown words give 0.
		emptyFlag = flag == null ? 1 : DaoColumn.indexOf(EMPTY_FLAGS, flag);
		setColumnName(name);
	}

	/**
	 * 用表的字段作等于条件，值取自输入数据中字段的Java名称
	 */
	public void init(DaoConfigFunction func, DaoColumn column) {
		this.funcInfo = func;
		this.columnInfo = column;
		this.columnName = column.getColumnName();
		this.valueItem = column.getJavaName();
		// Only the operator and the value source are reset here; tableName, emptyFlag and the
		// other settings are left as they are.
		this.operator = 1;
		this.valueFrom = 1;
	}

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	/**
	 * 配置的表名，null时为函数的表
	 */
	public String getTableName() {
		return tableName;
	}

	public String getValueItem() {
		return valueItem;
	}

	public void setValueItem(String valueItem) {
		this.valueItem = valueItem;
	}

	public String getValueItem2() {
		return valueItem2;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public int getOperator() {
		return operator;
	}

	public int getEmptyFlag() {
		return emptyFlag;
	}

	public DaoColumn getColumnInfo() {
		return columnInfo;
	}

	public abstract String getItemValue(TxnContext request, DataBus inputData) throws TxnException;

	/**
	 * 由值生成条件，如"name='x'"
	 */
	public abstract String prepareWhereItem(DataBus data, String value) throws TxnException;

	/**
	 * 预备语句的条件，如"name = ?"
	 */
	public abstract String prepareWhereItem();

	public abstract void setColumnValue(PreparedStatement stmt, int index, String value) throws TxnException;
}
