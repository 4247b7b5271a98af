/*
 * Holds one index definition and renders its create-index statement. setTable must be called first
 * because the statement uses the table name.
 */
package cn.rensaza.common.dao.iface;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.DataBus;

/**
 * 表的索引. 配置项: name、unique(true时为唯一索引)、columns(用逗号分隔的字段).
 */
public class DaoIndex {

	private DaoTable table = null;

	private String name = null;

	private boolean unique = false;

	private String columns = null;

	public void setTable(DaoTable table) {
		this.table = table;
	}

	public void init(DataBus conf) throws TxnException {
		name = conf.getValue("name");
		unique = "true".equals(conf.getValue("unique"));
		columns = conf.getValue("columns");
	}

	public String getCreateIndexStmt() {
		// For example, unique with name ix_a, table emp and columns "a,b" gives "create unique
		// index ix_a on emp(a,b)". The columns are inserted exactly as written.
		return "create " + (unique ? "unique " : "") + "index " + name + " on " + table.getTableName() + "(" + columns + ")";
	}
}
