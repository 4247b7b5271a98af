/*
 * Static helper that reads a menu XML stream into a new DataBus.
 */
package cn.rensaza.common.web.common;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.plugin.common.xml.parser.XmlParserFactory;

import java.io.InputStream;
import java.util.HashMap;

/**
 * web通道的辅助方法.
 */
public class Util {

	/**
	 * 读取菜单文件: 根元素的子元素成为DataBus的内容(title、menu-text、root-icon，记录集expend和menu)
	 */
	public static DataBus parserMenuFile(InputStream is) throws TxnException {
		DataBus data = new DataBus();
		// The "xml" parser fills data directly, with null and an empty HashMap as its other
		// inputs; failures come out as the declared TxnException.
		XmlParserFactory.getParser("xml", null).parser(is, data, new HashMap());
		return data;
	}
}
