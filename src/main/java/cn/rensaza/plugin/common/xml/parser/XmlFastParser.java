/*
 * Parses an XML stream with the StAX cursor reader and feeds each element start, text chunk and
 * element end into a SaxNodeStack wrapped around the caller's DataBus. The stack decides how those
 * nodes become fields and records. Reader errors map to code 105001, and errors raised by the
 * stack map to the out-of-bounds code.
 */
package cn.rensaza.plugin.common.xml.parser;

import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.plugin.common.xml.XmlErrorConstants;
import cn.rensaza.plugin.common.xml.parser.sax.SaxNode;
import cn.rensaza.plugin.common.xml.parser.sax.SaxNodeStack;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * XmlParserFactory never returns this class; it is created only by direct construction.
 */
public class XmlFastParser extends XmlParser {

    public XmlFastParser() {
        super();
    }

    /**
     * Reads the document with a StAX stream reader (no DTD is read) and builds the DataBus with the
     * same node stack as the SAX parser.
     */
    @Override
    public void parser(InputStream is, DataBus data, HashMap docAttr) throws TxnException {
        // The stack writes into data, so data holds the result once the loop ends.
        SaxNodeStack stack = new SaxNodeStack(data);
        try {
            XMLInputFactory factory = XMLInputFactory.newInstance();
            // With DTD support off, a DOCTYPE is not processed and no external DTD is fetched.
            factory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
            XMLStreamReader reader = factory.createXMLStreamReader(is);
            while (reader.hasNext()) {
                switch (reader.next()) {
                    case XMLStreamConstants.START_ELEMENT:
                        AttributesImpl attrs = new AttributesImpl();
                        for (int ii = 0; ii < reader.getAttributeCount(); ii++) {
                            String prefix = reader.getAttributePrefix(ii);
                            String name = reader.getAttributeLocalName(ii);
                            // The qualified name joins prefix and local name, so attribute x:id
                            // keeps qName x:id while its local name is id; the namespace URI is
                            // left empty.
                            attrs.addAttribute("", name, prefix == null || prefix.length() == 0 ? name : prefix + ":" + name, "CDATA", reader.getAttributeValue(ii));
                        }
                        // Elements are pushed by local name only, so <x:a> and <a> both land under
                        // the name a.
                        stack.push(new SaxNode(reader.getLocalName(), attrs));
                        break;
                    case XMLStreamConstants.END_ELEMENT:
                        stack.pop();
                        break;
                    case XMLStreamConstants.CHARACTERS:
                    case XMLStreamConstants.CDATA:
                        // Text is handed over as a start and length range of the reader's buffer.
                        // CHARACTERS and CDATA are treated alike, while comments and other events
                        // fall through to default and are skipped.
                        stack.setNodeValue(reader.getTextCharacters(), reader.getTextStart(), reader.getTextLength());
                        break;
                    default:
                        break;
                }
            }
        } catch (XMLStreamException e) {
            throw new TxnDataException("105001:解析XML文档时错误", "解析数据时错误", e);
        } catch (SAXException e) {
            // The SAX exception's message becomes the detail text.
            throw new TxnDataException(XmlErrorConstants.XML_OUTOFBOUNDS, e.getMessage(), e);
        }
    }

    @Override
    public void parser(byte[] doc, DataBus data, HashMap docAttr) throws TxnException {
        parser(new ByteArrayInputStream(doc), data, docAttr);
    }

}
