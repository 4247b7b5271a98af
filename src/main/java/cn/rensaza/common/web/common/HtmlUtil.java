/*
 * Static HTML helpers: a scheme test for links and a wrapper that builds a complete page around a
 * body.
 */
package cn.rensaza.common.web.common;

/**
 * HTML的辅助方法.
 */
public class HtmlUtil {

	/**
	 * 链接是否为绝对地址(带协议，如http:、javascript:)；"/a.jsp"和null不是
	 */
	public static boolean isAbsolute(String href) {
		// The pattern needs a letter, then letters, digits, +, . or -, then a colon, e.g.
		// "mailto:x" matches but "/a.jsp" and "1a:b" do not.
		return href != null && href.matches("[A-Za-z][A-Za-z0-9+.-]*:.*");
	}

	/**
	 * 把body(如一段script)包装成完整的HTML页面
	 * @param noCache true时页面声明不缓存
	 */
	public static String prepareHtmlFile(String title, boolean noCache, String body) {
		// title and body are appended as given, without escaping.
		StringBuffer html = new StringBuffer("<html>\n<head>\n<title>").append(title).append("</title>\n");
		if (noCache) {
			html.append("<meta http-equiv=\"Pragma\" content=\"no-cache\">\n");
		}
		return html.append("</head>\n<body>\n").append(body).append("</body>\n</html>\n").toString();
	}
}
