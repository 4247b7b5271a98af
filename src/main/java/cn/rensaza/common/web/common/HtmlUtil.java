package cn.rensaza.common.web.common;

/**
 * HTML的辅助方法.
 */
public class HtmlUtil {

	/**
	 * 链接是否为绝对地址(带协议，如http:、javascript:)；"/a.jsp"和null不是
	 */
	public static boolean isAbsolute(String href) {
		return href != null && href.matches("[A-Za-z][A-Za-z0-9+.-]*:.*");
	}
}
