/*
 * Parses an XML document, from a stream or a byte array, into a DataBus tree with the Xerces DOM
 * parser. Both entry points build an InputSource and pass it to one private method, which turns
 * off loading of the external DTD and of external entities before parsing. The resulting Document
 * is then scanned at the top level. A DOCTYPE node is stored in the caller's docAttr map. The
 * first element's element children are converted by the mutually recursive parserNode and
 * parserDetail, with leaves becoming values and other elements becoming nested records.
 */
package cn.rensaza.plugin.common.xml.parser;

import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.DataBus;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * 功能描述:  完整读取XML文档, 然后解析成DataBus对象.
 */

public class XmlDomParser extends XmlParser {

    /**
     * 禁止装载外部DTD的功能标识.
     */
    protected static final String LOAD_EXTERNAL_DTD_FEATURE_ID = "http://apache.org/xml/features/" +
            "nonvalidating/load-external-dtd";

    public XmlDomParser() {
        super();
    }

    public void parser(InputStream is, DataBus data, HashMap docAttr) throws TxnException {
        // 1. 读取xml文档内容
        InputSource sc = new InputSource(is);
        parser(sc, data, docAttr);
    }

    public void parser(byte[] doc, DataBus data, HashMap docAttr) throws TxnException {
        // 1. 读取xml文档内容
        ByteArrayInputStream in = new ByteArrayInputStream(doc);
        InputSource sc = new InputSource(in);
        parser(sc, data, docAttr);
    }


    private void parser(InputSource sc, DataBus data, HashMap docAttr) throws TxnException {
        // 1. 如果存在dtd文件
        if (dtdFile != null && dtdFile.length() != 0) {
            // The DTD path set on the parser becomes the system ID of the source, used as the base
            // for resolving relative references.
            sc.setSystemId(dtdFile);
        }
        // 2. 创建XML文档分析器
        DOMParser parser = new DOMParser();

        try {
            // Features must be set before parse is called; if the parser rejects one, it only logs
            // a warning and parsing continues with its default.
            parser.setFeature(LOAD_EXTERNAL_DTD_FEATURE_ID, false);
        } catch (SAXException exception) {
            // ignore
            log.warn("设置属性禁止DTD装载时错误");
        }

        // 禁止解析外部实体
        try {
            // Both flags are set in one try block, so if the first is rejected the second is never
            // attempted.
            parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (SAXException exception) {
            log.warn("设置属性禁止外部实体装载时错误");
        }

        Document doc = null;
        // 3. 分析XML文档, 生成XMLDocument
        try {
            parser.parse(sc);
            doc = parser.getDocument();
        } catch (FileNotFoundException e) {
            throw new TxnDataException("105001:解析XML文档时错误", "XML文件不存在", e);
        } catch (IOException e) {
            throw new TxnDataException("105001:解析XML文档时错误", "读取数据时错误", e);
        } catch (SAXException e) {
            throw new TxnDataException("105001:解析XML文档时错误", "解析数据时错误", e);
        } catch (Throwable e) {
            throw new TxnDataException("105001:解析XML文档时错误", "解析文件时未知错误", e);
        }
        parser(doc, data, docAttr);
    }

    /**
     * 分析XML文档内容.
     *
     * @param doc     XML文档对象
     * @param data    数据
     * @param docAttr 属性
     * @throws TxnException 交易异常
     */
    private void parser(Document doc, DataBus data, HashMap docAttr) throws TxnException {
        // A null or childless Document is rejected up front.
        if (doc == null || !doc.hasChildNodes()) {
            throw new TxnDataException("105001:解析XML文档时错误", "文档没有节点信息");
        }
        // 2. 获取XML文档根节点
        Node rootNode = doc.getFirstChild();
        // 3. 分析XML文档根对象内容
        for (; rootNode != null; rootNode = rootNode.getNextSibling()) {
            short type = rootNode.getNodeType();
            if (type == Node.DOCUMENT_TYPE_NODE) {
                // A DOCTYPE comes before the root element, so it is recorded before the walk
                // returns. docAttr must be non-null whenever the document has one, or the put
                // fails with a NullPointerException.
                DocumentType docType = (DocumentType) rootNode;
                docAttr.put(docType.getName(), docType);
            } else if (type == Node.ELEMENT_NODE) {
                // The first element ends the scan: with no children the data is left untouched;
                // otherwise each element child is converted and later top-level siblings are
                // ignored.
                if (!rootNode.hasChildNodes()) return;
                NodeList nds = rootNode.getChildNodes();
                for (int ii = 0; ii < nds.getLength(); ii++) {
                    Node nd = nds.item(ii);
                    if (nd.getNodeType() == Node.ELEMENT_NODE) {
                        parserNode(nd, data);
                    }
                }
                return;
            }
        }

        // Reached only when the top level holds no element node.
        throw new TxnDataException("105001:解析XML文档时错误", "文档没有内容节点");

    }


    protected void parserNode(Node node, DataBus data) throws TxnException {
        // 1. 获取节点名称
        String name = node.getNodeName();
        NodeList childNodes = node.getChildNodes();
        NamedNodeMap attrs = node.getAttributes();
        int attrNum = 0;
        if (attrs != null) attrNum = attrs.getLength();
        // Example: <id>7</id> has one text child and no attributes, so "id" gets "7"; <id/> counts
        // zero and gets ""; <id type="n">7</id> counts two and becomes a record.
        int nodeNum = childNodes.getLength() + attrNum;
        if (nodeNum < 1) {
            data.setValue(name, "");
        } else if (nodeNum == 1 && attrNum == 0) {
            Node sub = childNodes.item(0);
            String value = sub.getNodeValue();
            if (value != null) {
                data.setValue(name, value);
            } else if (sub.getChildNodes() == null) {
                data.setValue(name, "");
            } else {
                parserDetail(data, name, childNodes, attrs);
            }
        } else {
            parserDetail(data, name, childNodes, attrs);
        }
    }

    private void parserDetail(DataBus data, String itemName, NodeList childNodes, NamedNodeMap attrList)
            throws TxnException {
        // Attributes are written first, then child elements, into one fresh DataBus, so a child
        // element named like an attribute writes to the same key after it.
        DataBus subLine = new DataBus();
        // 1. 获取节点属性
        if (attrList != null) {
            for (int ii = 0; ii < attrList.getLength(); ii++) {
                Node nd = attrList.item(ii);
                if (nd.getNodeType() == Node.ATTRIBUTE_NODE) {
                    String name = nd.getNodeName();
                    String value = nd.getNodeValue();
                    subLine.setValue(name, value);
                }
            }
        }
        // 2. 获取节点子节点
        if (childNodes != null) {
            int num = childNodes.getLength();
            for (int ii = 0; ii < num; ii++) {
                Node nd = childNodes.item(ii);
                // Non-element children, including whitespace between tags, are dropped here.
                if (nd.getNodeType() == Node.ELEMENT_NODE) {
                    parserNode(nd, subLine);
                }
            }
        }
        // Each call adds a separate record under the element name, so sibling elements sharing a
        // name all reach the parent through addRecord.
        data.addRecord(itemName, subLine);
    }

}
