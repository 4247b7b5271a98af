/*
 * Holds one parsed DTD, meaning its elements, root element name and a flag for a declared
 * signature element, and keeps a static cache so each file path is parsed once. getInstance
 * creates a DtdParser, sets the file name, runs parserFile and caches the document only after
 * parsing returns. getElement and getRoot then search the element array in order.
 */
package cn.rensaza.common.component.xml.dtd;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.plugin.common.dtd.DtdParser;

import java.util.HashMap;

/**
 * DTD文档: 元素列表、根元素名称和是否需要签名(声明了signature元素).
 */
public abstract class DtdDocument {

	/** 已经解析的DTD文档，以文件名为键 */
	private static HashMap documents = new HashMap();

	private String fileName = null;

	private Element[] elements = new Element[0];

	private String rootName = null;

	private boolean signature = false;

	/**
	 * 取解析好的DTD文档，同一个文件只解析一次
	 */
	public static synchronized DtdDocument getInstance(String dtdFile) throws TxnException {
		// Keyed by the exact path string, so two spellings of one file are parsed separately; a
		// parse that throws caches nothing, so the next call tries again.
		DtdDocument doc = (DtdDocument) documents.get(dtdFile);
		if (doc == null) {
			doc = new DtdParser();
			doc.setFileName(dtdFile);
			doc.parserFile();
			documents.put(dtdFile, doc);
		}
		return doc;
	}

	public abstract void parserFile() throws TxnException;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setElements(Element[] elements) {
		this.elements = elements;
	}

	/**
	 * 按名称取元素，没有时为null
	 */
	public Element getElement(String name) {
		for (int ii = 0; ii < elements.length; ii++) {
			if (elements[ii].getName().equals(name)) {
				return elements[ii];
			}
		}
		return null;
	}

	public String getRootName() {
		return rootName;
	}

	public void setRootName(String rootName) {
		this.rootName = rootName;
	}

	/**
	 * Null when no root name is set or no element carries that name.
	 */
	public Element getRoot() {
		return getElement(rootName);
	}

	public boolean isSignature() {
		return signature;
	}

	public void setSignature(boolean signature) {
		this.signature = signature;
	}
}
