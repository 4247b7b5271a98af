/*
 * The result of a transaction: an error code, where "000000" means success, plus one message,
 * handed to the page as a request attribute keyed by the class name. saveErrorMessages stores it
 * and loadErrorMessages reads it back, giving null when nothing was saved.
 */
package cn.rensaza.common.web.util;

import cn.rensaza.common.component.xml.XmlUtil;

import javax.servlet.http.HttpServletRequest;

/**
 * 交易的结果信息: 错误代码("000000"为成功)和错误信息，保存在请求属性中.
 */
public class ErrorMessages {

	public static final String REQUEST_KEY = "cn.rensaza.common.web.util.ErrorMessages";

	public static final String SUCCESS = "000000";

	private String errCode;

	private String errorMessage;

	public ErrorMessages(String errCode, String errorMessage) {
		this.errCode = errCode;
		this.errorMessage = errorMessage;
	}

	/**
	 * 请求的结果信息，没有时为null
	 */
	public static ErrorMessages loadErrorMessages(HttpServletRequest request) {
		return (ErrorMessages) request.getAttribute(REQUEST_KEY);
	}

	public static void saveErrorMessages(HttpServletRequest request, ErrorMessages messages) {
		request.setAttribute(REQUEST_KEY, messages);
	}

	public String getErrCode() {
		return errCode;
	}

	public boolean isSuccess() {
		// Calling equals on the constant treats a null code as failure.
		return SUCCESS.equals(errCode);
	}

	public boolean haveMessage() {
		return errorMessage != null;
	}

	public String getFirstErrorMessage() {
		return errorMessage;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * 页面中显示的错误信息(HTML)
	 * @param name 显示在信息前的名称，可以为null
	 * @param bundle 不使用(信息不需要转换)
	 */
	public String message(HttpServletRequest request, String name, String bundle) {
		// Name and message are filtered before they are joined; for example, the name "Amount"
		// puts "Amount: " before the message.
		return (name == null ? "" : XmlUtil.filter(name) + ": ") + XmlUtil.filter(errorMessage);
	}
}
