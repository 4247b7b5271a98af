/*
 * Holds a response so that pages can include another resource into it; includePage dispatches with
 * the caller's request, so the included page sees its attributes.
 */
package cn.rensaza.common.web.util;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 应答的辅助方法.
 */
public class ResponseUtil {

	private HttpServletResponse response;

	public ResponseUtil(HttpServletResponse response) {
		this.response = response;
	}

	/** 把页面的内容写到应答中 */
	public void includePage(HttpServletRequest request, String page) throws ServletException, IOException {
		request.getRequestDispatcher(page).include(request, response);
	}
}
