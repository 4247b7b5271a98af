/*
 * Abstract XML driver. Subclasses fill a DataBus from a stream or a byte array, given a DTD file
 * name, and write a DataBus back as XML text shaped by a DtdDocument in the given charset.
 */
package cn.rensaza.common.component.xml;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.xml.dtd.DtdDocument;
import cn.rensaza.common.context.DataBus;

import java.io.InputStream;

/**
 * XML驱动: 把XML文档解析为DataBus，按DTD把DataBus生成XML文档.
 */
public abstract class XmlSource {

	/** 文档类型: xml或html */
	protected String fileType = "xml";

	public abstract void parser(DataBus data, InputStream is, String dtdFile) throws TxnException;

	public abstract void parser(DataBus data, byte[] doc, String dtdFile) throws TxnException;

	public abstract void create(StringBuffer result, DtdDocument docType, DataBus data, String charsetName) throws TxnException;
}
