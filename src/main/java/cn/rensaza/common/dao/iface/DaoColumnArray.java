/*
 * Typed wrapper over ArrayBase that stores DaoColumn objects in the inherited elements array and
 * grows it before each add.
 */
package cn.rensaza.common.dao.iface;

import cn.rensaza.common.component.array.ArrayBase;

/**
 * 字段对象的列表.
 */
public class DaoColumnArray extends ArrayBase {

	private static final long serialVersionUID = 1L;

	public DaoColumn get(int index) {
		RangeCheck(index);
		return (DaoColumn) elements[index];
	}

	public boolean add(DaoColumn column) {
		ensureCapacity(size + 1);
		elements[size++] = column;
		return true;
	}

	public DaoColumn[] toArray() {
		DaoColumn[] result = new DaoColumn[size];
		// Copies only the first size slots, so unused capacity is not returned.
		System.arraycopy(elements, 0, result, 0, size);
		return result;
	}
}
