/*
 * Reads an XML file into a DataBus by calling XmlParserFactory.parserXmlFile with null as the
 * second argument.
 */
package cn.rensaza.common.component.xml;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.plugin.common.xml.parser.XmlParserFactory;

/**
 * 读取XML文件为DataBus(没有DTD，使用SAX解析).
 */
public class XmlParser {

	public static DataBus parserXmlFile(String fileName) throws TxnException {
		return XmlParserFactory.parserXmlFile(fileName, null);
	}
}
