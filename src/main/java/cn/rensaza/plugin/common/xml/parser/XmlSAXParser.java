/*
 * Parses an XML document, from a stream or a byte array, with a Xerces SAX reader whose events go
 * to a SaxXmlHandler built on the caller's DataBus and attribute map. Loading of the external DTD
 * and of external entities is switched off before parsing. Failures in creating the reader or in
 * parsing are turned into TxnDataException with distinct error codes.
 */
package cn.rensaza.plugin.common.xml.parser;

import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.plugin.common.xml.XmlErrorConstants;
import cn.rensaza.plugin.common.xml.parser.sax.SaxXmlHandler;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * 功能描述: 使用SAX的文档解析器.
 */

public class XmlSAXParser extends XmlParser {

    /**
     * 禁止装载外部DTD的功能标识.
     */
    protected static final String LOAD_EXTERNAL_DTD_FEATURE_ID = "http://apache.org/xml/features/" + "nonvalidating/load-external-dtd";
    /**
     * 功能描述: SAX解析器命名.
     */
    protected static final String DEFAULT_PARSER_NAME = "org.apache.xerces.parsers.SAXParser";

    /**
     * 构造函数.
     */
    public XmlSAXParser() {
        super();
    }

    public void parser(InputStream is, DataBus data, HashMap docAttr) throws TxnException {
        // 1. 读取xml文档内容
        InputSource sc = new InputSource(is);
        parser(sc, data, docAttr);
    }

    public void parser(byte[] doc, DataBus data, HashMap docAttr) throws TxnException {
        ByteArrayInputStream in = new ByteArrayInputStream(doc);
        InputSource sc = new InputSource(in);
        parser(sc, data, docAttr);
    }

    /**
     * 实现实际的解析工作.
     *
     * @param sc    输入源文件
     * @param data  返回XML文档
     * @param attrs 返回文档属性
     * @throws TxnException 交易异常
     */
    private void parser(InputSource sc, DataBus data, HashMap attrs) throws TxnException {
        if (dtdFile != null && dtdFile.length() != 0) {
            // The DTD path serves as the system ID of the input, the base for resolving relative
            // references.
            sc.setSystemId(dtdFile);
        }
        // 1. 获取解析器
        XMLReader parser = null;
        try {

            // 1.1 生成解析器.
            parser = XMLReaderFactory.createXMLReader(DEFAULT_PARSER_NAME);

        } catch (Exception e) {
            // The reader is loaded by class name, so a missing Xerces library surfaces here as the
            // not-supported error.
            throw new TxnDataException(XmlErrorConstants.XML_DRIVER_NOTSUPPORT, "不支持SAX解析程序", e);
        }
        // 2. 创建解析控制句柄
        SaxXmlHandler handler = new SaxXmlHandler(data, attrs);
        // 3. 设置解析控制句柄
        parser.setDTDHandler(handler);
        // One handler object receives the DTD, error and content callbacks, and it must be
        // registered before parse is called.
        parser.setErrorHandler(handler);
        parser.setContentHandler(handler);

        try {
            // A rejected feature is only logged; parsing goes ahead with the reader's default.
            parser.setFeature(LOAD_EXTERNAL_DTD_FEATURE_ID, false);
        } catch (SAXException exception) {
            // ignore
            XmlParser.log.warn("设置属性禁止DTD装载时错误");
        }
        // 禁止解析外部实体
        try {
            parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
            // Because both flags share one try block, a rejection of the first skips the second.
            parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (SAXException exception) {
            XmlParser.log.warn("设置属性禁止外部实体装载时错误");
        }
        try {
            // 4. 处理指定输入对象(如XML文档)
            parser.parse(sc);
        } catch (SAXParseException e) {
            // SAXParseException is caught first so malformed input gets its own error code.
            // Anything else thrown while parsing, including I/O errors, maps to the general parser
            // error.
            throw new TxnDataException(XmlErrorConstants.XML_SAX_EXCEPTION, "解析XML文档时错误", e);
        } catch (Exception e) {
            throw new TxnDataException(XmlErrorConstants.XML_SAX_PARSER_ERROR, "解析XML文档时错误", e);
        }
    }
}
