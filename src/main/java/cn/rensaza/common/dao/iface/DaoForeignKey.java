/*
 * Holds one foreign-key definition: the table that refers to this one, the column pairs that link
 * them and the on-delete code. init must follow setTable because each reference pair looks up its
 * local column on that table. The foreign table itself is loaded through DaoTable.getInstance each
 * time getForeignTable is called.
 */
package cn.rensaza.common.dao.iface;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.Recordset;

import org.apache.log4j.Logger;

/**
 * 引用本表字段的外表(foreign-name)，删除本表记录时按on-delete处理外表的记录.
 * 配置项: name、foreign-name、foreign-type(3时不做级联处理)、
 * on-delete(cascade、null、restrict、none，缺省为restrict)、
 * 记录集reference(column为本表字段，foreign-column为外表字段).
 */
public abstract class DaoForeignKey {

	protected static Logger log = TxnLogger.getLogger(DaoForeignKey.class.getName());

	/** on-delete对应的代码: 1级联删除 2置空 3禁止 4不处理 */
	private static final String[] ON_DELETE = { "", "cascade", "null", "restrict", "none" };

	protected DaoReferenceColumn[] references = null;

	protected String foreignName = null;

	protected DaoTable table = null;

	private String name = null;

	private int foreignType = 0;

	private int onDelete = 3;

	public void setTable(DaoTable table) {
		this.table = table;
	}

	public void init(DataBus conf) throws TxnException {
		name = conf.getValue("name");
		foreignName = conf.getValue("foreign-name");
		// A missing or non-numeric foreign-type gives 0.
		foreignType = DaoColumn.toInt(conf.getValue("foreign-type"));
		String action = conf.getValue("on-delete");
		// A missing on-delete defaults to 3 (restrict); an unrecognised word gives 0.
		onDelete = action == null ? 3 : DaoColumn.indexOf(ON_DELETE, action);
		Recordset list = conf.getRecordset("reference");
		references = new DaoReferenceColumn[list.size()];
		for (int ii = 0; ii < references.length; ii++) {
			String column = list.get(ii).getValue("column");
			// The local DaoColumn may be null when the name is not a column of this table, so the
			// raw name is kept alongside it.
			references[ii] = new DaoReferenceColumn(table.getColumn(column), column, list.get(ii).getValue("foreign-column"));
		}
	}

	public String getName() {
		return name;
	}

	public DaoTable getTable() {
		return table;
	}

	/**
	 * 外表的表对象，不能加载时为null
	 */
	public DaoTable getForeignTable() {
		try {
			return DaoTable.getInstance(foreignName);
		} catch (TxnException e) {
			log.error("加载表[" + foreignName + "]时错误", e);
			return null;
		}
	}

	public String getForeignName() {
		return foreignName;
	}

	public DaoReferenceColumn[] getReferences() {
		return references;
	}

	public int getForeignType() {
		return foreignType;
	}

	public int getOnDelete() {
		return onDelete;
	}

	public abstract String getRefrenceLink();

	public abstract String setKeyValue2InputNode(DataBus record, DataBus inputData);
}
