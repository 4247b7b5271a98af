/*
 * Reads an HTML document, from a stream or a byte array, into a DataBus tree using the cyberneko
 * HTML DOM parser. Both public entry points wrap their input in an InputSource and share one
 * private pipeline. That pipeline parses into a DOM Document, finds the first top-level element,
 * then walks its element children recursively. parserNode and parserDetail call each other,
 * turning leaf elements into plain values and any other element into a nested DataBus record. The
 * docAttr map is accepted but never filled here.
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
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * 功能描述:  完整读取HTML文档, 然后解析成DataBus对象.[实现DOM接口 - NET]
 */

public class HtmlDomParser extends XmlParser {


    public HtmlDomParser() {
        super();
    }


    public void parser(InputStream is, DataBus data, HashMap docAttr) throws TxnException {
        // 1. 读取xml文档内容
        InputSource sc = new InputSource(is);
        // The docAttr argument is dropped; only the DataBus receives output.
        parser(sc, data);
    }


    public void parser(byte[] doc, DataBus data, HashMap docAttr) throws TxnException {
        // 1. 读取xml文档内容
        ByteArrayInputStream in = new ByteArrayInputStream(doc);
        InputSource sc = new InputSource(in);
        parser(sc, data);
    }


    private void parser(InputSource sc, DataBus data) throws TxnException {
        // 1. 如果存在dtd文件
        if (dtdFile != null && dtdFile.length() != 0) {
            // The configured DTD path becomes the source's system ID, the base against which
            // relative references in the document are resolved.
            sc.setSystemId(dtdFile);
        }
        // 2. 创建XML文档分析器
        DOMParser parser = new org.cyberneko.html.parsers.DOMParser();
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
        parser(doc, data);
    }


    private void parser(Document doc, DataBus data) throws TxnException {
        // A missing or childless Document is rejected before the walk begins.
        if (doc == null || !doc.hasChildNodes()) {
            throw new TxnDataException("105001:解析XML文档时错误", "文档没有节点信息");
        }
        // 2. 获取XML文档根节点
        Node rootNode = doc.getFirstChild();
        // 3. 分析XML文档根对象内容
        for (; rootNode != null; rootNode = rootNode.getNextSibling()) {
            switch (rootNode.getNodeType()) {
                case Node.ELEMENT_NODE: {
                    // Only the first top-level element is used; if it has no children the method
                    // returns and leaves data unchanged, and later siblings are never visited.
                    if (!rootNode.hasChildNodes()) return;
                    NodeList nds = rootNode.getChildNodes();
                    // Text and other non-element children of the root, such as whitespace, are
                    // skipped.
                    for (int ii = 0; ii < nds.getLength(); ii++) {
                        Node nd = nds.item(ii);
                        if (nd.getNodeType() == Node.ELEMENT_NODE) {
                            parserNode(nd, data);
                        }
                    }
                    return;
                }
                default:
                    break;
            }
        }

        // Reached only when no top-level node is an element.
        throw new TxnDataException("105001:解析XML文档时错误", "文档没有内容节点");
    }


    protected void parserNode(Node node, DataBus data) throws TxnException {
        // 1. 获取节点名称
        String name = node.getNodeName();
        NodeList childNodes = node.getChildNodes();
        NamedNodeMap attrs = node.getAttributes();
        int attrNum = 0;
        if (attrs != null) attrNum = attrs.getLength();
        // Attributes and child nodes are counted together to choose a form: none gives an empty
        // string, a single child without attributes gives that child's value, and anything else
        // gives a nested record.
        int nodeNum = childNodes.getLength() + attrNum;
        if (nodeNum < 1) {
            data.setValue(name, "");
        } else if (nodeNum == 1 && attrNum == 0) {
            Node sub = childNodes.item(0);
            // For <b>2</b> the single child is a text node whose value "2" is stored under "b"; a
            // single element child has a null value and falls through to parserDetail.
            String value = sub.getNodeValue();
            if (value != null) {
                data.setValue(name, value);
            } else if (sub.getChildNodes() == null) {
                data.setValue(name, "");
            } else {
                parserDetail(data, name, childNodes, attrs);
            }
        } else {
            // Example: <a x="1"><b>2</b></a> counts 1 attribute + 1 child = 2, so it becomes a
            // record "a" holding x="1" and b="2".
            parserDetail(data, name, childNodes, attrs);
        }
    }


    private void parserDetail(DataBus data, String itemName, NodeList childNodes, NamedNodeMap attrList)
            throws TxnException {
        // Attributes and element children share one DataBus, so an attribute and a child element
        // with the same name land on the same key.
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
                // Only element children recurse; text between them, such as indentation
                // whitespace, is not kept.
                if (nd.getNodeType() == Node.ELEMENT_NODE) {
                    parserNode(nd, subLine);
                }
            }
        }
        // The record is added to the parent under the element's name, so repeated sibling elements
        // each call addRecord with the same name.
        data.addRecord(itemName, subLine);
    }

}
