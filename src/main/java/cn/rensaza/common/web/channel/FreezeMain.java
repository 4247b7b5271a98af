/*
 * Front controller servlet that maps the txn-code parameter to a registered UserServlet and runs
 * it. Actions live in a static synchronized map shared by all instances, and subclasses such as
 * LogService override getServlet to use their own map. An original request, not a forward, starts
 * thread monitoring, runs dispatch, then releases database connections through TxnClient and stops
 * monitoring. dispatch checks sign-in for non-public actions, turns a TxnException into a forward
 * to the prompt page, and forwards only when a TxnForward is returned.
 */
package cn.rensaza.common.web.channel;

import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.trace.RuntimeData;
import cn.rensaza.common.component.trace.ThreadMonitor;
import cn.rensaza.common.web.common.Login;
import cn.rensaza.common.web.proxy.TxnClient;
import cn.rensaza.common.web.context.UserContext;
import cn.rensaza.common.web.util.RequestUtil;
import cn.rensaza.common.web.util.TxnForward;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.DispatcherType;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 前台控制器(/freeze.main): 按参数txn-code找到登记的UserServlet并执行.
 * 非公共ACTION需要已签到的用户；TxnForward转向下一页面，null时请求结束；TxnException转向提示页面.
 * 其它通道(如/monitor.service)继承本类，用自己的登记表覆盖getServlet. 请求执行中登记在ThreadMonitor中.
 */
public class FreezeMain extends HttpServlet {

	private static final long serialVersionUID = 1L;

	/**
	 * Static, so a registration is seen by every FreezeMain instance; a second action with the
	 * same name replaces the first.
	 */
	private static final Map servlets = Collections.synchronizedMap(new HashMap());

	/** 按getActionName()登记ACTION，同名的替换 */
	public static void registerServlet(UserServlet servlet) {
		servlets.put(servlet.getActionName(), servlet);
	}

	protected UserServlet getServlet(String txnCode) {
		return (UserServlet) servlets.get(txnCode);
	}

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// GET and POST are handled the same way.
		doPost(request, response);
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// start is true only for the original request, so a forward back into this servlet neither
		// restarts monitoring nor releases connections early.
		boolean start = startMonitor("freeze", request);
		try {
			dispatch(request, response);
		} finally {
			if (start) {
				// 请求结束: 提交并关闭请求(包括转向的页面)打开的数据库连接
				TxnClient.getInstance().release();
				ThreadMonitor.stopMonitor();
			}
		}
	}

	/**
	 * 请求的起点(不是转向来的)开始监控当前线程，登记请求的路径和已签到的用户
	 */
	static boolean startMonitor(String type, HttpServletRequest request) {
		// Any dispatcher type other than REQUEST, such as FORWARD, INCLUDE or ERROR, returns false
		// without touching ThreadMonitor.
		if (request.getDispatcherType() != DispatcherType.REQUEST) {
			return false;
		}
		ThreadMonitor.startMonitor(type);
		ThreadMonitor.getData().setAction(request.getServletPath());
		UserContext user = new RequestUtil(request).getUserContext();
		if (user != null) {
			// A request with no signed-in user is monitored without a user name.
			ThreadMonitor.getData().setUserName(user.getUserName());
		}
		return true;
	}

	private void dispatch(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String txnCode = request.getParameter("txn-code");
		TxnForward forward;
		RuntimeData data = ThreadMonitor.getData();
		try {
			UserServlet servlet = getServlet(txnCode);
			// ThreadMonitor.getData may give null, so each use of data is guarded.
			if (data != null) {
				// The transaction is recorded before the null check, so an unknown txn-code still
				// shows in the monitor, with a null class name.
				data.setTxn(txnCode, servlet == null ? null : servlet.getClass().getName());
			}
			if (servlet == null) {
				throw new TxnDataException("WEB002:交易不存在", "没有登记的ACTION[" + txnCode + "]");
			}
			if (!servlet.isPublic()) {
				// checkLogin throws WEB001 when nobody is signed in, and the catch below turns
				// that into the prompt-page forward.
				Login.checkLogin("freeze", request, response);
			}
			forward = servlet.doService(request, response);
		} catch (TxnException e) {
			if (data != null) {
				data.setError(e.getErrCode(), e.getMessage());
			}
			forward = new TxnForward(false, e);
		}
		// A null forward means the action has already finished the response itself.
		if (forward != null) {
			forward.forwardNextPage(0, request, response);
		}
	}
}
