/*
 * Receives SAX parser callbacks and forwards element starts, element ends and character data to a
 * SaxNodeStack, which assembles the document into the DataBus given to the constructor. Errors and
 * fatal errors are logged and rethrown so parsing stops, while warnings are only logged. DTD,
 * prefix and the other remaining callbacks are accepted and ignored. The docAttr map is only
 * stored and returned here.
 */
package cn.rensaza.plugin.common.xml.parser.sax;

import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.context.DataBus;

import java.util.HashMap;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.DTDHandler;
import org.xml.sax.ErrorHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class SaxXmlHandler implements ContentHandler, DTDHandler, ErrorHandler {
	/**
	 * 使用此类的日志记录器
	 */
	protected static Logger log = TxnLogger.getLogger(SaxXmlHandler.class.getName());

	private SaxNodeStack stack = null;

	private HashMap docAttr = null;

	/**
	 * 创建新对象
	 * 
	 */
	public SaxXmlHandler(DataBus data, HashMap docAttr) {
		stack = new SaxNodeStack(data);
		this.docAttr = docAttr;
	}

	/**
	 * 获取文档中的属性
	 * 
	 * @return
	 */
	public HashMap getDocAttr() {
		return docAttr;
	}

	/**
	 * 设置文档属性
	 * 
	 * @param docAttr
	 */
	public void setDocAttr(HashMap docAttr) {
		this.docAttr = docAttr;
	}

	public void notationDecl(String name, String publicId, String systemId)
			throws SAXException {
	}

	public void unparsedEntityDecl(String name, String publicId,
			String systemId, String notationName) throws SAXException {
	}
	public void setDocumentLocator(Locator locator) {
	}
	public void startDocument() throws SAXException {
	}
	public void endDocument() throws SAXException {
	}
	public void processingInstruction(String target, String data)
			throws SAXException {
	}
	public void startPrefixMapping(String prefix, String uri)
			throws SAXException {
	}
	public void endPrefixMapping(String prefix) throws SAXException {
	}
	public void skippedEntity(String name) throws SAXException {
	}
	public void startElement(String uri, String localName, String qname,
			Attributes attributes) throws SAXException {
		// The node is named by localName, which SAX leaves empty when the parser does no namespace
		// processing; attributes, by contrast, are keyed by qualified name.
		stack.push(new SaxNode(localName, attributes));
	}
	public void endElement(String uri, String localName, String qname)
			throws SAXException {
		// Attaches the closed element to its parent; for the root this does nothing.
		stack.pop();
	}
	public void characters(char ch[], int offset, int length)
			throws SAXException {
		// May be called several times for one run of text; SaxNodeStack trims each piece and
		// appends it.
		stack.setNodeValue(ch, offset, length);
	}

	/**
	 * Whitespace reported as ignorable is dropped.
	 */
	public void ignorableWhitespace(char[] ch, int offset, int length)
			throws SAXException {
	}
	public void error(SAXParseException ex) throws SAXException {
		log.warn("解析XML文档时产生错误：", ex);
		// Rethrowing stops the parse.
		throw ex;
	}

	public void fatalError(SAXParseException ex) throws SAXException {
		log.warn("解析XML文档时产生严重错误：", ex);
		throw ex;
	}

	public void warning(SAXParseException ex) throws SAXException {
		// Warnings are only logged and do not stop parsing.
		log.warn("解析XML文档时产生警告错误：", ex);
	}
}
