/*
 * Wraps one request to answer page-level questions: the signed-in user, whether this page started
 * the request, which page was asked for and which is being written, the window open type, and
 * parameter values. The start-point and page answers rely on the forward and include attributes
 * that the servlet container sets on dispatched requests.
 */
package cn.rensaza.common.web.util;

import cn.rensaza.common.web.context.UserContext;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * 请求的辅助方法.
 */
public class RequestUtil {

	private HttpServletRequest request;

	public RequestUtil(HttpServletRequest request) {
		this.request = request;
	}

	/** 会话中已签到用户的上下文，没有签到时为null */
	public UserContext getUserContext() {
		// false keeps this lookup from creating a session.
		HttpSession session = request.getSession(false);
		return session == null ? null : (UserContext) session.getAttribute(UserContext.SESSION_KEY);
	}

	/**
	 * 当前页面是否为请求的起点: 浏览器直接请求的页面是起点，服务器端转发(forward)或包含(include)的页面不是.
	 * @param mark 不需要登记: 转发和包含由容器设置的请求属性区分
	 */
	public boolean checkStartPoint(boolean mark) {
		return isStartPoint();
	}

	/** 当前页面是否为请求的起点 */
	public boolean isStartPoint() {
		return request.getAttribute("javax.servlet.forward.request_uri") == null
				&& request.getAttribute("javax.servlet.include.request_uri") == null;
	}

	/** 浏览器请求的页面(转发前的servlet路径)，如/txn100.do */
	public String getRequestPage() {
		// For example, after /txn100.do forwards to a JSP, this still returns /txn100.do.
		String page = (String) request.getAttribute("javax.servlet.forward.servlet_path");
		return page != null ? page : request.getServletPath();
	}

	/** 正在输出的页面(包含时为被包含的页面) */
	public String getResponsePage() {
		String page = (String) request.getAttribute("javax.servlet.include.servlet_path");
		return page != null ? page : request.getServletPath();
	}

	/** 窗口的打开方式: 参数inner-flag:open-type(modal、new-window等)，缺省为normal */
	public String getWindowOpenType() {
		String type = getParameterValue("inner-flag:open-type");
		return type == null || type.length() == 0 ? "normal" : type;
	}

	/** 参数的值: 先取请求属性中已解析的参数(上传表单)，再取请求参数；没有时为null */
	public String getParameterValue(String name) {
		// When parsed parameters are present, plain request parameters are not consulted at all,
		// and only the first value of a name is returned.
		Map params = (Map) request.getAttribute("cn.rensaza.common.web.util.request");
		if (params != null) {
			String[] values = (String[]) params.get(name);
			return values == null || values.length == 0 ? null : values[0];
		}
		return request.getParameter(name);
	}
}
