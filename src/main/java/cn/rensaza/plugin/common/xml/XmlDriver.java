/*
 * Turns XML into a DataBus and back, guided by a DTD. Parsing picks a parser by fileType and DTD,
 * and first checks a DES signature when the DTD asks for one. Creating writes the XML head, a
 * DOCTYPE and the content built by walking the DTD element tree. If the DTD has a signature
 * element, creating also signs the text by swapping in a 32-character placeholder. Parsing fills
 * docAttr, and create reads it back, so after a parse the output repeats the DOCTYPE that was
 * read; without a parse it is built from the DTD.
 */
package cn.rensaza.plugin.common.xml;

import cn.rensaza.common.component.exception.TxnErrorException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.security.DES;
import cn.rensaza.common.component.util.FileUtil;
import cn.rensaza.common.component.xml.XmlSource;
import cn.rensaza.common.component.xml.XmlUtil;
import cn.rensaza.common.component.xml.dtd.AttList;
import cn.rensaza.common.component.xml.dtd.DtdDocument;
import cn.rensaza.common.component.xml.dtd.Element;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.Recordset;
import cn.rensaza.plugin.common.dtd.DtdParser;
import cn.rensaza.plugin.common.xml.parser.XmlParser;
import cn.rensaza.plugin.common.xml.parser.XmlParserFactory;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;

import org.w3c.dom.DocumentType;

public class XmlDriver extends XmlSource {
	/**
	 * Filled by the XmlParser during parsing; entries are read back as root name to DocumentType.
	 */
	private HashMap docAttr = new HashMap();
	private DtdDocument dtd = null;

	/**
	 * 解析XML文件，解析的内容填充data里面
	 * 
	 * @param data
	 *            传回文件内容的缓冲区
	 * @param is
	 *            数据源，注意fileType，使用xml解析路由，还是sax解析路由
	 * @param dtdFile
	 *            用于数据校验的dtd文件
	 * 
	 * @throws TxnException
	 */
	public void parser(DataBus data, InputStream is, String dtdFile) throws TxnException {
		/** 如果指定的xml需要验证签名，则进行特殊处理 */
		if (dtdFile != null) {
			dtd = DtdParser.getInstance(dtdFile);
			if (dtd != null && dtd.isSignature()) {
				// The whole stream is read into memory because the signature must be checked on
				// the full text before parsing, and a stream cannot be read twice.
				byte[] doc = FileUtil.readFile(is);

				// 先检查签名
				checkSignature(doc);

				// 解析文档
				XmlParser p = XmlParserFactory.getParser(fileType, dtdFile);
				p.parser(doc, data, docAttr);

				return;
			}
		}
		// With no DTD, or an unsigned one, the stream is parsed directly.
		XmlParser p = XmlParserFactory.getParser(fileType, dtdFile);
		p.parser(is, data, docAttr);
	}

	public void parser(DataBus data, byte[] doc, String dtdFile) throws TxnException {
		/** 如果指定的xml需要验证签名，则进行特殊处理 */
		if (dtdFile != null) {
			dtd = DtdParser.getInstance(dtdFile);
			if (dtd != null && dtd.isSignature()) {
				// 检查签名
				checkSignature(doc);
			}
		}
		XmlParser p = XmlParserFactory.getParser(fileType, dtdFile);
		p.parser(doc, data, docAttr);
	}

	/**
	 * 如果指定的xml需要验证签名，则进行特殊处理
	 * 
	 * @param doc
	 * @throws TxnException
	 */
	protected void checkSignature(byte[] doc) throws TxnException {
		/** 取得xml的字符串表达 */
		String data;
		// If the declaration has no encoding, getAttributeValue returns null and the String
		// constructor throws, so the catch falls back to the platform default charset.
		try {
			/** 从编码格式中获得编码构造成字符串 */
			String encoding = this.getAttributeValue(doc, "encoding");
			data = new String(doc, encoding);
		} catch (Exception e) {
			data = new String(doc);
		}

		/** 取出签名的内容 */
		String tagName = "<signature>";
		int ptr = data.indexOf(tagName);
		if (ptr < 0) {
			throw new TxnErrorException("100219:数据已经被修改", "文件没有签名，不能验证有效性");
		}
		ptr += tagName.length();
		// ptr1 is the next '<', normally the closing tag, so encrySign is the text between the
		// tags.
		int ptr1 = data.indexOf('<', ptr);
		String encrySign = data.substring(ptr, ptr1);
		// The signature text is replaced by the same 32-'$' placeholder that create signs over, so
		// both sides hash the same text; '<signature>AB12</signature>' becomes '<signature>' plus
		// 32 '$' plus '</signature>'.
		data = data.substring(0, ptr) + "$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$" + data.substring(ptr1);

		/** 验证签名 */
		DES.getInstance().checkSign(data, encrySign);
	}

	/**
	 * 将DataBus文件数据生成xml文件数据，并填充到result中
	 * 
	 * @param result
	 *            存放生成的xml文件数据
	 * @param docType
	 *            文件配置信息
	 * @param data
	 *            生成xml的数据内容
	 * @param charsetName
	 *            数据编码格式
	 * 
	 * @throws TxnException
	 */
	public void create(StringBuffer result, DtdDocument docType, DataBus data, String charsetName) throws TxnException {
		Element node = docType.getElement("signature");
		if (node != null) {
			// The placeholder is written into the data so that the signature element is output
			// with it, ready to be swapped for the real signature.
			data.setValue("signature", "$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$");
		}

		// 输出头部信息
		XmlUtil.prepareXmlHead(result, charsetName);

		// 输出文档类型声明
		String str = this.getDocTypeString(docType);
		if (str != null) {
			result.append(str);
		}

		// 输出自身的数据内容，由于dtd为树型接口，所以启动递归函数去分析
		createXmlContent(docType.getRoot(), result, data, "", "\n");

		if (node != null) {
			String content = result.toString();
			// The signature covers the whole output, head and DOCTYPE included; it then replaces
			// the first placeholder, whose length is 32.
			String sign = DES.getInstance().getSign(content);
			int ptr = result.indexOf("$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$");
			result.replace(ptr, ptr + 32, sign);
		}
	}

	private String getDocTypeString(DtdDocument docType) {
		StringBuffer result = new StringBuffer();

		// One DOCTYPE is written per recorded entry: SYSTEM alone when there is no public id, and
		// PUBLIC with an empty system id when there is no system id.
		if (!docAttr.isEmpty()) {
			Iterator typeList = docAttr.keySet().iterator();
			while (typeList.hasNext()) {
				/** 子键指的是根数据的名称 */
				String name = (String) typeList.next();
				DocumentType docData = (DocumentType) docAttr.get(name);
				if (docData != null) {
					result.append("<!DOCTYPE ");
					result.append(name);

					String systemId = docData.getSystemId();
					String publicId = docData.getPublicId();
					if (systemId != null && publicId == null) {
						result.append(" SYSTEM \"");
						result.append(systemId);
						result.append("\"");
					}

					/** PUBLIC "公共标识" "系统标识"，没有系统标识时为空串 */
					if (publicId != null) {
						result.append(" PUBLIC \"");
						result.append(publicId);
						result.append("\" \"");
						result.append(systemId == null ? "" : systemId);
						result.append("\"");
					}

					result.append(">\n");
				}
			}
		} else {
			result.append("<!DOCTYPE ");
			result.append(docType.getRootName());

			result.append(" SYSTEM \"");
			String dtdFile = docType.getFileName(); // dtd的存放路径
			// Only the last path segment is kept, so 'conf/dtd/order.dtd' gives SYSTEM
			// "order.dtd".
			int ptr = dtdFile.lastIndexOf('/');
			if (ptr < 0) {
				result.append(dtdFile);
			} else {
				result.append(dtdFile.substring(ptr + 1)); // 此处忽略dtd文件的路径
			}
			result.append("\">\n");
		}
		return result.toString();
	}

	/**
	 * Leaves are written straight from the record. Other elements take their attributes from the
	 * record and gather their children in a separate buffer, so that an element with no children
	 * written closes as '<name .../>'.
	 */
	private void createXmlContent(Element node, StringBuffer result, DataBus record, String prefix, String endChar) throws TxnException {
		String name = node.getName();
		String childPrefix = prefix + "  ";

		if (node.isLeafNode()) {
			XmlUtil.addElement(result, prefix, record, name);
			return;
		} else {
			result.append(prefix);
			result.append("<");
			result.append(name);

			AttList[] atts = node.getAttributeList();
			if (atts != null) {
				for (int ii = 0; ii < atts.length; ii++) {
					XmlUtil.addProperty(result, record, atts[ii].getName());
				}
			}

			Element[] elements = node.getChildren();

			/** 节点为EMPTY时，输出<node/> */
			if (node.isEmptyContentSpec() || elements == null) {
				result.append("/>\n");
			} else {
				StringBuffer elementBuffer = new StringBuffer();
				for (int ii = 0; ii < elements.length; ii++) {
					Element element = elements[ii];
					if (element.isLeafNode()) {
						XmlUtil.addElement(elementBuffer, childPrefix, record, element.getName());
					} else {
						try {
							// Each record in the recordset named by the child writes one copy of
							// it; a TxnException while getting the recordset drops that child.
							Recordset list = record.getRecordset(element.getName());
							if (list != null && list.size() > 0) {
								DataBus data;
								for (int jj = 0; jj < list.size() - 1; jj++) {
									data = list.get(jj);
									createXmlContent(element, elementBuffer, data, childPrefix, "\n");
								}

								// Every record gets endChar '\n', except the last record of the
								// last child, which gets null. This keeps a blank line between
								// siblings but not before the parent's closing tag: with two
								// 'item' records as the last child, the first ends '</item>\n\n'
								// and the second ends '</item>\n'.
								String lastChar = "\n";
								if (ii == elements.length - 1) {
									lastChar = null;
								}
								data = list.get(list.size() - 1);
								createXmlContent(element, elementBuffer, data, childPrefix, lastChar);
							}
						} catch (TxnException e) {
							// 取不到记录集时忽略该节点
						}
					}
				}

				if (elementBuffer.length() == 0) {
					result.append("/>\n");
				} else {
					result.append(">\n");
					result.append(elementBuffer);
					result.append(prefix);
					result.append("</");
					result.append(name);
					result.append(">\n");

					// endChar is added only after a closing tag; the '/>' form ignores it.
					if (endChar != null) {
						result.append(endChar);
					}
				}
			}

			return;
		}
	}

	/**
	 * Searches the raw bytes for the name, skipping spaces. It then needs '=' and then a double
	 * quote, and returns the text up to the next double quote, so 'encoding = "UTF-8"' gives
	 * UTF-8. Any mismatch resumes the search one byte further on. It returns null if the name is
	 * not found.
	 */
	protected String getAttributeValue(byte[] source, String elementName) {
		byte[] target = elementName.getBytes();

		int sourceCount = source.length;
		int targetCount = target.length;

		int i = 0;
		byte first = target[0];
		int max = sourceCount - targetCount;

		search: for (;;) {
			while (i <= max && source[i] != first) {
				i++;
			}

			if (i > max)
				return null;

			int j = i + 1;
			// When j reaches end, every byte of the name has matched.
			int end = j + targetCount - 1;
			int k = 1;
			do {
				if (j >= end) {
					byte b;
					while (j < sourceCount) {
						b = source[j++];
						if (b == ' ') {
							continue;
						}
						if (b != '=') {
							i++;
							continue search;
						}
						break;
					}

					while (j < sourceCount) {
						b = source[j++];
						if (b == ' ') {
							continue;
						}
						if (b != '"') {
							i++;
							continue search;
						}
						break;
					}

					int startPoint = j;
					int stopPoint = j;

					// 查找结束的引号
					while ((stopPoint < sourceCount) && (source[stopPoint++] != '"')) {
					}

					// The length subtracts one so that the closing quote is left out.
					return new String(source, startPoint, stopPoint - startPoint - 1);
				}
			} while (source[j++] == target[k++]);

			/** 找不到，继续遍历 */
			i++;
		}
	}
}
