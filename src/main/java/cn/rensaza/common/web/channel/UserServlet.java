/*
 * Base for actions run by FreezeMain. Each subclass names itself with getActionName, says with
 * isPublic whether sign-in is needed, and handles the request in doService, returning a TxnForward
 * or null. One registered instance serves all requests, so subclasses must not keep per-request
 * state in fields. print and getParameter are helpers for writing text and reading trimmed
 * parameters.
 */
package cn.rensaza.common.web.channel;

import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.web.util.TxnForward;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * 由FreezeMain按txn-code调用的ACTION，启动时用registerServlet登记，所有请求共用一个实例.
 */
public abstract class UserServlet {

	/**
	 * Shared by every subclass, so all log lines carry the UserServlet name.
	 */
	protected static Logger log = TxnLogger.getLogger(UserServlet.class.getName());

	/** 取得 ACTION 的名称(txn-code的值) */
	public abstract String getActionName();

	/** 是否为公共 ACTION: false时需要已签到的用户 */
	public abstract boolean isPublic();

	/**
	 * 执行ACTION: 返回转向的页面；返回null时请求已经结束(结果已经写出，或没有结果)
	 */
	public abstract TxnForward doService(HttpServletRequest request, HttpServletResponse response) throws TxnException;

	/** 把文本写到客户端 */
	protected void print(HttpServletResponse response, String text) throws TxnException {
		try {
			PrintWriter out = response.getWriter();
			out.print(text);
			// Flushed at once, so the text is sent even when doService returns null and no page
			// follows.
			out.flush();
		} catch (IOException e) {
			throw new TxnDataException("WEB003:向客户端发送数据时错误", "发送数据时错误", e);
		}
	}

	/** 取请求参数(去掉前后空格)，没有时为"" */
	protected String getParameter(HttpServletRequest request, String name) throws TxnException {
		String value = request.getParameter(name);
		// Missing and blank parameters both come back as "", e.g. "  a " gives "a".
		return value == null ? "" : value.trim();
	}
}
