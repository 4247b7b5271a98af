/*
 * Base for small typed growable lists: subclasses write into elements and bump size themselves,
 * calling ensureCapacity before writes and RangeCheck before reads.
 */
package cn.rensaza.common.component.array;

import java.io.Serializable;

/**
 * 数组列表的基类: 子类提供有类型的get/add/toArray，直接使用elements和size.
 */
public class ArrayBase implements Serializable {

	private static final long serialVersionUID = 1L;

	protected Object[] elements = new Object[10];

	protected int size = 0;

	public int size() {
		return size;
	}

	public boolean isEmpty() {
		return size == 0;
	}

	public void ensureCapacity(int minCapacity) {
		if (minCapacity > elements.length) {
			Object[] old = elements;
			// Grows by about half plus one, or straight to minCapacity if that is larger; from the
			// initial 10 slots, adding an 11th element gives 16.
			elements = new Object[Math.max(minCapacity, old.length * 3 / 2 + 1)];
			System.arraycopy(old, 0, elements, 0, size);
		}
	}

	protected void RangeCheck(int index) {
		if (index >= size || index < 0) {
			throw new IndexOutOfBoundsException("记录越界，记录数量[" + size + "]，访问的记录编号：" + index);
		}
	}
}
