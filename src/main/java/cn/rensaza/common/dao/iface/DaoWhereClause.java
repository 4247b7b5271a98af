/*
 * Base for a function's where-clause builder. It keeps the condition columns, the default filter
 * and the where-define template. Subclasses render the clause either with literal values or as
 * prepared-statement text.
 */
package cn.rensaza.common.dao.iface;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.TxnContext;

/**
 * 函数的条件子句: 条件字段，按where-define的规则(用%代表依次的条件)或用and连接，再加上缺省的过滤条件.
 */
public abstract class DaoWhereClause {

	/** 条件字段，没有时为null */
	protected DaoWhereColumn[] whereColumns = null;

	protected String defaultFilter = null;

	protected String whereDefine = null;

	/** whereDefine中%之间的文字 */
	protected String[] whereRules = null;

	public void setDefaultFilter(String defaultFilter) {
		this.defaultFilter = defaultFilter;
	}

	public String getWhereDefine() {
		return whereDefine;
	}

	public void setWhereDefine(String whereDefine) {
		this.whereDefine = whereDefine;
		// String.split drops trailing empty strings, so "(% or %) and %" gives "(", " or " and ")
		// and ". A define that ends in % therefore yields fewer rules than % signs.
		this.whereRules = whereDefine.split("%");
	}

	public DaoWhereColumn[] getWhereColumns() {
		return whereColumns;
	}

	protected DaoWhereColumn addWhereColumn(DaoWhereColumn column) {
		int size = whereColumns == null ? 0 : whereColumns.length;
		// Grows the array by exactly one on each call and copies the old entries, so the order of
		// addition is kept.
		DaoWhereColumn[] list = new DaoWhereColumn[size + 1];
		if (size > 0) {
			System.arraycopy(whereColumns, 0, list, 0, size);
		}
		list[size] = column;
		whereColumns = list;
		return column;
	}

	public abstract DaoWhereColumn addWhereColumn(DaoConfigFunction func, DaoColumn column) throws TxnException;

	public abstract DaoWhereColumn addWhereColumn(DaoConfigFunction func, DataBus columnDefine) throws TxnException;

	public abstract String getWhereClause(TxnContext request, DataBus inputData) throws TxnException;

	public abstract String getPrepareWhereClause();
}
