/*
 * A HashMap tree whose values are strings, nested DataBus records or Recordset lists, all in one
 * namespace. The path getters go through lookup, which walks ':'-separated names and yields null
 * at any break. Each getter then checks for the type it needs and throws TxnDataException 100103
 * when the value is missing or of another kind.
 */
package cn.rensaza.common.context;

import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;

import java.util.HashMap;

/**
 * 数据总线: 名称对应字符串、记录(DataBus)或记录集(Recordset)，共用一个名称空间.
 * getString、getRecord和getRecordset接受以':'分隔的路径，如"jdbc:database"；
 * 路径中间遇到记录集时取它的第一条记录.
 */
public class DataBus extends HashMap {

	private static final long serialVersionUID = 1L;

	public DataBus() {
		super();
	}

	/**
	 * 取本记录中的字符串，不存在时返回null
	 */
	public String getValue(String name) {
		Object value = get(name);
		// A record or recordset under the name also gives null, just as a missing name does.
		return value instanceof String ? (String) value : null;
	}

	public void setValue(String name, String value) {
		put(name, value);
	}

	public void setValue(String name, DataBus record) {
		put(name, record);
	}

	public void setValue(String name, Recordset rs) {
		put(name, rs);
	}

	public Object setProperty(String name, Object value) {
		return put(name, value);
	}

	public String getString(String path) throws TxnException {
		Object value = lookup(path);
		if (value instanceof String) {
			return (String) value;
		}
		throw new TxnDataException("100103:数据项不存在", "数据项[" + path + "]不存在");
	}

	public int getInt(String path) throws TxnException {
		String value = getString(path);
		try {
			// Spaces around the number are trimmed; any other text becomes 100103 with the parse
			// error as cause.
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			throw new TxnDataException("100103:数据项不存在", "数据项[" + path + "]不是整数：" + value, e);
		}
	}

	public DataBus getRecord(String path) throws TxnException {
		Object value = lookup(path);
		// A recordset at the end of the path stands for its first record; an empty one falls
		// through and throws.
		if (value instanceof Recordset && ((Recordset) value).size() > 0) {
			value = ((Recordset) value).get(0);
		}
		if (value instanceof DataBus) {
			return (DataBus) value;
		}
		throw new TxnDataException("100103:数据项不存在", "记录[" + path + "]不存在");
	}

	public Recordset getRecordset(String path) throws TxnException {
		Object value = lookup(path);
		if (value instanceof Recordset) {
			return (Recordset) value;
		}
		if (value instanceof DataBus) {
			// The wrapper is new and not stored, so adding to it leaves the bus unchanged, though
			// the record inside is shared.
			Recordset rs = new Recordset();
			rs.add((DataBus) value);
			return rs;
		}
		throw new TxnDataException("100103:数据项不存在", "记录集[" + path + "]不存在");
	}

	/**
	 * 在记录集的末尾增加一条记录，记录集不存在时创建
	 */
	public void addRecord(String name, DataBus record) {
		Object value = get(name);
		// A string or record already stored under the name is replaced.
		if (!(value instanceof Recordset)) {
			value = new Recordset();
			put(name, value);
		}
		((Recordset) value).add(record);
	}

	public void addRecord(String name, Recordset rows) {
		Object value = get(name);
		if (value instanceof Recordset) {
			((Recordset) value).addAll(rows);
		} else {
			// The given recordset object itself is stored, so later changes to it show in the bus.
			put(name, rows);
		}
	}

	/**
	 * 按路径取值，找不到时返回null
	 */
	private Object lookup(String path) {
		if (path == null) {
			return null;
		}
		DataBus node = this;
		int start = 0;
		int ptr;
		while ((ptr = path.indexOf(':', start)) >= 0) {
			Object value = node.get(path.substring(start, ptr));
			// For example, with "a:b" and a recordset at "a", "b" is read from its first record;
			// an empty recordset or a string at "a" ends the walk with null.
			if (value instanceof Recordset && ((Recordset) value).size() > 0) {
				value = ((Recordset) value).get(0);
			}
			if (!(value instanceof DataBus)) {
				return null;
			}
			node = (DataBus) value;
			start = ptr + 1;
		}
		return node.get(path.substring(start));
	}
}
