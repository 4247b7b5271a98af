/*
 * Stand-in for the Matra DTD parser (not served by any registry): only the members that
 * cn.rensaza.plugin.common.dtd.DtdParser and DtdFile call, written from those callers.
 */
package com.conradroche.matra.decl;

/** One attribute of an <!ATTLIST> declaration. */
public class Attribute {

	public static final int TYPE_OTHER = 0;

	public static final int TYPE_ENUMERATION = 1;

	public static final int TYPE_NOTATION = 2;

	private String attributeName;

	private int attType;

	private String dataType;

	private String[] enumeratedValues;

	private String optionality;

	private String defaultValue;

	public Attribute(String attributeName, int attType, String dataType, String[] enumeratedValues, String optionality,
			String defaultValue) {
		this.attributeName = attributeName;
		this.attType = attType;
		this.dataType = dataType;
		this.enumeratedValues = enumeratedValues;
		this.optionality = optionality;
		this.defaultValue = defaultValue;
	}

	public String getAttributeName() {
		return attributeName;
	}

	public int getAttType() {
		return attType;
	}

	/** CDATA, ID, NMTOKEN, ...; ENUMERATION or NOTATION for a list of values. */
	public String getDataType() {
		return dataType;
	}

	public String[] getEnumeratedValues() {
		return enumeratedValues;
	}

	/** #REQUIRED, #IMPLIED, #FIXED, or "" when only a default value is given. */
	public String getOptionality() {
		return optionality;
	}

	public String getDefaultValue() {
		return defaultValue;
	}
}
