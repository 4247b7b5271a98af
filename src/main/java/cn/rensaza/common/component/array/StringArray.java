/*
 * Growable list of strings built on ArrayBase.
 */
package cn.rensaza.common.component.array;

/**
 * 字符串列表(如一组SQL语句).
 */
public class StringArray extends ArrayBase {

	private static final long serialVersionUID = 1L;

	public String get(int index) {
		RangeCheck(index);
		return (String) elements[index];
	}

	public boolean add(String value) {
		ensureCapacity(size + 1);
		elements[size++] = value;
		return true;
	}

	public boolean add(StringArray set) {
		int num = set.size;
		ensureCapacity(size + num);
		// Copies only the first set.size slots of the other list's array, never its spare
		// capacity; returns false when nothing was appended.
		System.arraycopy(set.elements, 0, elements, size, num);
		size += num;
		return num != 0;
	}

	public String[] toArray() {
		String[] result = new String[size];
		System.arraycopy(elements, 0, result, 0, size);
		return result;
	}
}
