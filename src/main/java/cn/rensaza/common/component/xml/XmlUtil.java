/*
 * Helpers for writing XML or HTML text by hand: filter escapes markup characters, and the add
 * methods write an element or attribute only when the record has the value.
 */
package cn.rensaza.common.component.xml;

import cn.rensaza.common.context.DataBus;

/**
 * 生成XML文本的工具.
 */
public class XmlUtil {

	/**
	 * 转换XML/HTML中的特殊字符，null时返回null
	 */
	public static String filter(String value) {
		if (value == null) {
			return null;
		}
		// Sixteen spare characters leave room for a few escapes before the buffer grows; "a<b &
		// 'c'" becomes "a&lt;b &amp; &#39;c&#39;".
		StringBuffer result = new StringBuffer(value.length() + 16);
		for (int ii = 0; ii < value.length(); ii++) {
			char c = value.charAt(ii);
			switch (c) {
			case '&':
				result.append("&amp;");
				break;
			case '<':
				result.append("&lt;");
				break;
			case '>':
				result.append("&gt;");
				break;
			case '"':
				result.append("&quot;");
				break;
			case '\'':
				result.append("&#39;");
				break;
			default:
				result.append(c);
			}
		}
		return result.toString();
	}

	public static void prepareXmlHead(StringBuffer result, String charsetName) {
		// charsetName is written into the declaration unescaped, exactly as given.
		result.append("<?xml version=\"1.0\" encoding=\"").append(charsetName).append("\"?>\n");
	}

	/**
	 * 输出 prefix&lt;name&gt;值&lt;/name&gt;，记录中没有该值时不输出
	 */
	public static void addElement(StringBuffer result, String prefix, DataBus record, String name) {
		String value = record.getValue(name);
		if (value != null) {
			// Only the value is escaped; the element name is written as given, so it must already
			// be a valid tag name.
			result.append(prefix).append('<').append(name).append('>').append(filter(value));
			result.append("</").append(name).append(">\n");
		}
	}

	/**
	 * 输出属性 name="值"(前面有空格)，记录中没有该值时不输出
	 */
	public static void addProperty(StringBuffer result, DataBus record, String name) {
		String value = record.getValue(name);
		if (value != null) {
			result.append(' ').append(name).append("=\"").append(filter(value)).append('"');
		}
	}
}
