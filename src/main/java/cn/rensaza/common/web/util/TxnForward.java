/*
 * Describes where a transaction goes next and performs the move in forwardNextPage. A forward
 * keeps the request, so the error-code and error-message set from the exception reach the prompt
 * page. A redirect starts a new request, so those attributes are not carried over.
 */
package cn.rensaza.common.web.util;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.web.WebConfig;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * 转向下一页面: redirect为false时在服务器端转发(保留请求属性)，为true时让浏览器重新请求.
 * 由TxnException构造时转向提示页面，请求属性error-code、error-message是错误代码和信息.
 */
public class TxnForward {

	private static Logger log = TxnLogger.getLogger(TxnForward.class.getName());

	private String page;

	private boolean redirect;

	private TxnException error;

	public TxnForward(String page, boolean redirect) {
		this.page = page;
		this.redirect = redirect;
	}

	/** 产生提示页面 */
	public TxnForward(boolean redirect, TxnException error) {
		this(WebConfig.getInstance().getPromptPage(), redirect);
		this.error = error;
	}

	/**
	 * 转到下一页面
	 * @param mode 调用的通道，不影响转向
	 */
	public void forwardNextPage(int mode, HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		if (error != null) {
			log.warn("交易错误，转向提示页面: " + error.getMessage());
			request.setAttribute("error-code", error.getErrCode());
			request.setAttribute("error-message", error.getMessage());
		}
		if (redirect) {
			// Paths starting with / get the context path in front, so /list.jsp in context /app
			// becomes /app/list.jsp; other values are sent as given.
			response.sendRedirect(page.startsWith("/") ? request.getContextPath() + page : page);
		} else {
			request.getRequestDispatcher(page).forward(request, response);
		}
	}
}
