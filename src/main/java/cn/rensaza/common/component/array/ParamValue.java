/*
 * Name/value pair fixed by the constructor and only read afterwards; either string may be null.
 */
package cn.rensaza.common.component.array;

import java.io.Serializable;

/**
 * 名称和值.
 */
public class ParamValue implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;

	private String value;

	public ParamValue(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
