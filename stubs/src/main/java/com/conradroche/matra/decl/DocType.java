/*
 * Stand-in for the Matra DTD parser (not served by any registry): only the members that
 * cn.rensaza.plugin.common.dtd.DtdParser and DtdFile call, written from those callers.
 */
package com.conradroche.matra.decl;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/** The declarations of one DTD. */
public class DocType {

	/** element name -> ElementType */
	private Hashtable elements = new Hashtable();

	/** element names in declaration order */
	private Vector names = new Vector();

	public void addElement(ElementType element) {
		if (!elements.containsKey(element.getName())) {
			names.addElement(element.getName());
		}
		elements.put(element.getName(), element);
	}

	public Hashtable getElementList() {
		return elements;
	}

	/** The elements that are no other element's child, in declaration order. */
	public Enumeration getRootElements() {
		Vector roots = new Vector(names);
		for (Enumeration e = elements.elements(); e.hasMoreElements();) {
			String[] children = ((ElementType) e.nextElement()).getChildrenNames();
			for (int ii = 0; children != null && ii < children.length; ii++) {
				roots.removeElement(children[ii]);
			}
		}
		return roots.elements();
	}
}
