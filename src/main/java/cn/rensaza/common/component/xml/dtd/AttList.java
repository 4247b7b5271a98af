/*
 * Plain holder for one attribute declared on a DTD element: its name, type code, data type,
 * default value, enumerated values and optionality, filled through setters, with a getter only for
 * the name.
 */
package cn.rensaza.common.component.xml.dtd;

/**
 * DTD中元素的一个属性.
 */
public class AttList {

	private String name;

	private int attType;

	private String dataType;

	private String defaultValue;

	private String[] enumeration;

	private String optionality;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setAttType(int attType) {
		this.attType = attType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public void setEnumeration(String[] enumeration) {
		this.enumeration = enumeration;
	}

	public void setOptionality(String optionality) {
		this.optionality = optionality;
	}
}
