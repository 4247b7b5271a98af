/*
 * Stand-in for the Matra DTD parser (not served by any registry): only the members that
 * cn.rensaza.plugin.common.dtd.DtdParser and DtdFile call, written from those callers.
 */
package com.conradroche.matra.decl;

import java.util.Vector;

/** The attributes declared for one element. */
public class AttList {

	private Vector attribs = new Vector();

	public Vector getAttribs() {
		return attribs;
	}
}
