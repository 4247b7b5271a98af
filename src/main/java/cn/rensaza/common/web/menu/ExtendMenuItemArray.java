/*
 * A typed list of ExtendMenuItem built on ArrayBase's elements array, size counter, capacity
 * growth and range check.
 */
package cn.rensaza.common.web.menu;

import cn.rensaza.common.component.array.ArrayBase;

/**
 * 扩展菜单项的列表.
 */
public class ExtendMenuItemArray extends ArrayBase {

	private static final long serialVersionUID = 1L;

	public ExtendMenuItem get(int index) {
		RangeCheck(index);
		return (ExtendMenuItem) elements[index];
	}

	public boolean add(ExtendMenuItem item) {
		ensureCapacity(size + 1);
		elements[size++] = item;
		return true;
	}
}
