/*
 * Stand-in for the Matra DTD parser (not served by any registry): only the members that
 * cn.rensaza.plugin.common.dtd.DtdParser and DtdFile call, written from those callers.
 */
package com.conradroche.matra.data;

/** The text of a DTD. */
public class DTDData {

	private String text;

	public DTDData(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
