package cn.rensaza.plugin.common.xml;

/**
 * XML解析相关模块常用的错误码
 */
public class XmlErrorConstants {

	/** 不支持指定的驱动 */
	public static final String XML_DRIVER_NOTSUPPORT = "XML001:不支持指定的驱动";
	/** SAX解析文档时错误 */
	public static final String XML_SAX_EXCEPTION = "XML002:SAX解析文档时错误";
	/** SAX解析文档时错误 */
	public static final String XML_SAX_PARSER_ERROR = "XML003:SAX解析文档时错误";
	/** XML文档的层次太多 */
	public static final String XML_OUTOFBOUNDS = "XML004:XML文档的层次太多";

}
