/*
 * Stand-in for the Matra DTD parser (not served by any registry): only the members that
 * cn.rensaza.plugin.common.dtd.DtdParser and DtdFile call, written from those callers.
 */
package com.conradroche.matra.decl;

import java.util.Hashtable;
import java.util.Vector;

/** One <!ELEMENT> declaration. */
public class ElementType {

	private String name;

	private boolean emptyContentModel;

	/** child names in content-model order, "#PCDATA" included */
	private Vector childrenNames = new Vector();

	/** child name -> "?", "*", "+", or "" for exactly once */
	private Hashtable optionality = new Hashtable();

	private AttList attList = null;

	public ElementType(String name, boolean emptyContentModel) {
		this.name = name;
		this.emptyContentModel = emptyContentModel;
	}

	public String getName() {
		return name;
	}

	public boolean isEmptyContentModel() {
		return emptyContentModel;
	}

	public void addChild(String child, String occurrence) {
		if (!childrenNames.contains(child)) {
			childrenNames.addElement(child);
		}
		optionality.put(child, occurrence);
	}

	public String[] getChildrenNames() {
		String[] names = new String[childrenNames.size()];
		childrenNames.copyInto(names);
		return names;
	}

	public String getChildOptionality(String child) {
		return (String) optionality.get(child);
	}

	public AttList getAttList() {
		return attList;
	}

	public void setAttList(AttList attList) {
		this.attList = attList;
	}
}
