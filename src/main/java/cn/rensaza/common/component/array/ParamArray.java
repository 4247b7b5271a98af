/*
 * Name/value pairs kept in insertion order; duplicate names are allowed.
 */
package cn.rensaza.common.component.array;

/**
 * 名称和值的列表.
 */
public class ParamArray extends ArrayBase {

	private static final long serialVersionUID = 1L;

	public ParamValue get(int index) {
		RangeCheck(index);
		return (ParamValue) elements[index];
	}

	public boolean add(ParamValue value) {
		ensureCapacity(size + 1);
		elements[size++] = value;
		return true;
	}

	/**
	 * 取第一个名称为name的值，没有时为null
	 */
	public String getParamValue(String name) {
		for (int ii = 0; ii < size; ii++) {
			ParamValue param = (ParamValue) elements[ii];
			// The scan stops at the earliest match, so a later pair with the same name is never
			// returned here.
			if (param.getName().equals(name)) {
				return param.getValue();
			}
		}
		return null;
	}
}
