/*
 * Describes one DTD element: its child element names in declaration order, their occurrence flags,
 * its attributes and whether its content spec is EMPTY. Children start as names only, and
 * linkChildren resolves them against the full element list into Element references. getChildren
 * and isLeafNode reflect that structure only after the link has run.
 */
package cn.rensaza.common.component.xml.dtd;

import java.util.HashMap;

/**
 * DTD中的一个元素: 子元素(按DTD中的顺序)、子元素的出现次数标记和属性列表.
 */
public class Element {

	private String name;

	private boolean emptyContentSpec = false;

	private String[] childrenNames = null;

	private Element[] children = null;

	/** 子元素名称 -> 出现次数标记("?"、"*"、"+"，只出现一次时为"") */
	private HashMap singleFlag = new HashMap();

	private AttList[] attributeList = null;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isEmptyContentSpec() {
		return emptyContentSpec;
	}

	public void setEmptyContentSpec(boolean emptyContentSpec) {
		this.emptyContentSpec = emptyContentSpec;
	}

	public void setChildrenNames(String[] childrenNames) {
		this.childrenNames = childrenNames;
	}

	public HashMap getSingleFlag() {
		return singleFlag;
	}

	public void setSingleFlag(HashMap singleFlag) {
		this.singleFlag = singleFlag;
	}

	public AttList[] getAttributeList() {
		return attributeList;
	}

	public void setAttributeList(AttList[] attributeList) {
		this.attributeList = attributeList;
	}

	/**
	 * 按子元素名称在全部元素中找到子元素
	 */
	public void linkChildren(Element[] all) {
		if (childrenNames == null) {
			return;
		}
		// One slot per child name, in the same order as childrenNames.
		children = new Element[childrenNames.length];
		for (int ii = 0; ii < childrenNames.length; ii++) {
			// With no break, the last element of a given name wins; a name with no match leaves a
			// null slot in children.
			for (int jj = 0; jj < all.length; jj++) {
				if (all[jj].getName().equals(childrenNames[ii])) {
					children[ii] = all[jj];
				}
			}
		}
	}

	/**
	 * 子元素，没有时为null
	 */
	public Element[] getChildren() {
		return children;
	}

	/**
	 * 没有子元素和属性的元素是叶子，输出为&lt;name&gt;值&lt;/name&gt;
	 */
	public boolean isLeafNode() {
		// Until linkChildren has run, children is null, so an element that has children but no
		// attributes reads as a leaf.
		return children == null && attributeList == null;
	}
}
