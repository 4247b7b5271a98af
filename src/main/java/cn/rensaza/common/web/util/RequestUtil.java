package cn.rensaza.common.web.util;

import cn.rensaza.common.web.context.UserContext;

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
		HttpSession session = request.getSession(false);
		return session == null ? null : (UserContext) session.getAttribute(UserContext.SESSION_KEY);
	}
}
