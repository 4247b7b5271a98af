/*
 * Reads a DTD file through the matra DTDParser and turns its declarations into this document's
 * Element and AttList objects. parserFile builds one Element per declared element with
 * createElement, which builds one AttList per attribute with createAttList. Children are linked
 * only after every Element exists. The array, the first root name and a signature flag are then
 * stored on the inherited DtdDocument state.
 */
package cn.rensaza.plugin.common.dtd;

import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.xml.dtd.AttList;
import cn.rensaza.common.component.xml.dtd.DtdDocument;
import cn.rensaza.common.component.xml.dtd.Element;

import com.conradroche.matra.decl.Attribute;
import com.conradroche.matra.decl.DocType;
import com.conradroche.matra.decl.ElementType;
import com.conradroche.matra.dtdparser.DTDParser;
import com.conradroche.matra.exception.DTDException;
import com.conradroche.matra.io.DTDSource;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

public class DtdParser extends DtdDocument {

	/**
	 * A DTDException from parsing is wrapped in a TxnDataException that names the file, and in
	 * that case nothing is stored.
	 */
	public void parserFile() throws TxnException {
		DocType docType;
		try {
			DTDSource dtdSource = new DtdFile(this.getFileName());
			DTDParser parser = new DTDParser();
			parser.parse(dtdSource);
			docType = parser.getDocType();
		} catch (DTDException e) {
			throw new TxnDataException("105002:解析DTD文档时错误", "解析DTD文件[" + this.getFileName() + "]时错误", e);
		}

		// 得到Element数据列表
		int eleNo = 0;
		// Hashtable enumeration has no defined order, so element positions in list need not follow
		// the DTD.
		Hashtable elements = docType.getElementList();
		Enumeration elementTypes = elements.elements();
		Element[] list = new Element[elements.size()];
		while (elementTypes.hasMoreElements()) {
			ElementType element = (ElementType) elementTypes.nextElement();
			list[eleNo++] = this.createElement(element);
		}

		// This is a second pass, so each Element is handed the array only once every slot is
		// filled.
		for (int ii = 0; ii < list.length; ii++) {
			list[ii].linkChildren(list);
		}

		// 设置特殊数据
		this.setElements(list);
		// Only the first root name is used; with none, the root name is left as it was.
		Enumeration rootNames = docType.getRootElements();
		if (rootNames != null && rootNames.hasMoreElements()) {
			this.setRootName((String) rootNames.nextElement());
		}

		// The flag is only ever set here, never cleared.
		Element e = this.getElement("signature");
		if (e != null) {
			this.setSignature(true);
		}
	}

	private Element createElement(ElementType element) {
		Element e = new Element();
		e.setName(element.getName());
		e.setEmptyContentSpec(element.isEmptyContentModel());

		String[] childrenNames = element.getChildrenNames();
		int len = 0;
		if (childrenNames != null && childrenNames.length > 0) {
			for (int ii = 0; ii < childrenNames.length; ii++) {
				// Counts the non-#PCDATA names first to size the array; for example, ["#PCDATA",
				// "a", "b"] gives len 2.
				if (childrenNames[ii].compareTo("#PCDATA") != 0) {
					len++;
				}
			}
		}

		String nodeNames[] = null;
		HashMap singleFlag = new HashMap();
		// With no such names, children names and single flags are not set on the Element. A
		// repeated child name takes two array slots but only one map entry.
		if (len > 0) {
			nodeNames = new String[len];
			int nodeNo = 0;
			for (int ii = 0; ii < childrenNames.length; ii++) {
				if (childrenNames[ii].compareTo("#PCDATA") != 0) {
					nodeNames[nodeNo] = childrenNames[ii];
					String option = element.getChildOptionality(nodeNames[nodeNo]);
					singleFlag.put(nodeNames[nodeNo], option);
					nodeNo++;
				}
			}
			e.setChildrenNames(nodeNames);
			e.setSingleFlag(singleFlag);
		}

		int attrNo = 0;
		if (element.getAttList() != null) {
			Vector v = element.getAttList().getAttribs();
			if (v != null && v.size() > 0) {
				AttList[] attList = new AttList[v.size()];
				Enumeration list = v.elements();
				while (list.hasMoreElements()) {
					Attribute attr = (Attribute) list.nextElement();
					attList[attrNo++] = this.createAttList(attr);
				}
				e.setAttributeList(attList);
			}
		}

		return e;
	}

	private AttList createAttList(Attribute attr) {
		AttList att = new AttList();
		att.setName(attr.getAttributeName());
		att.setAttType(attr.getAttType());
		att.setDataType(attr.getDataType());
		att.setDefaultValue(attr.getDefaultValue());
		att.setEnumeration(attr.getEnumeratedValues());
		att.setOptionality(attr.getOptionality());

		return att;
	}
}
