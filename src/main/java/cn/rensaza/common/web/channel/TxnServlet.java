/*
 * Transaction servlet for *.do paths. The servlet path selects an ActionDefine, whose settings
 * drive the sign-in check, parameter parsing, the service call and the next page. The TxnContext
 * is made per request and put into a request attribute before anything can fail, so the next page
 * or the prompt page can read it. On success TxnClient connections are released with true and a
 * SUCCESS message is saved. On TxnException they are released with false and the error code and
 * message are saved. The trace log is written either way, and a forward happens only when a
 * TxnForward was made.
 */
package cn.rensaza.common.web.channel;

import cn.rensaza.common.component.classloader.TxnClassFactory;
import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.trace.RuntimeData;
import cn.rensaza.common.component.trace.ThreadMonitor;
import cn.rensaza.common.context.Recordset;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.txn.TxnService;
import cn.rensaza.common.web.common.Login;
import cn.rensaza.common.web.common.MultipartRequest;
import cn.rensaza.common.web.config.ActionDefine;
import cn.rensaza.common.web.console.trace.TraceLogQueue;
import cn.rensaza.common.web.proxy.TxnClient;
import cn.rensaza.common.web.util.ActionUtil;
import cn.rensaza.common.web.util.ErrorMessages;
import cn.rensaza.common.web.util.TxnForward;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 交易通道(*.do): /txn100.do执行交易100的配置指定的服务方法.
 * 请求参数"节点:名称"放入交易数据的记录，"attribute-node:名称"或"attribute-node:节点:名称"放入属性；
 * 交易数据放在请求属性freeze-databus中，成功时转向配置的next-page，TxnException时转向提示页面.
 * 请求执行中登记在ThreadMonitor中(交易代码、名称、错误)，交易执行后登记监控日志(TraceLogQueue).
 */
public class TxnServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	/**
	 * Request attribute name under which pages find the transaction's TxnContext.
	 */
	public static final String DATABUS_KEY = "freeze-databus";

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doPost(request, response);
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// Same monitoring rule as FreezeMain, but connections are released inside doTxn rather
		// than here.
		boolean start = FreezeMain.startMonitor("txn", request);
		try {
			doTxn(request, response);
		} finally {
			if (start) {
				ThreadMonitor.stopMonitor();
			}
		}
	}

	private void doTxn(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		if (request.getCharacterEncoding() == null) {
			// Set before any parameter is read, since the encoding affects only parameters parsed
			// afterwards.
			request.setCharacterEncoding("UTF-8");
		}
		ActionDefine action = ActionUtil.getFormAction(request.getServletPath());
		TxnContext context = new TxnContext();
		// Stored before the try, so even a missing action leaves an empty context for the prompt
		// page.
		request.setAttribute(DATABUS_KEY, context);
		TxnForward forward = null;
		RuntimeData data = ThreadMonitor.getData();
		try {
			// action is checked here because the missing-action exception is thrown one step
			// later.
			if (data != null && action != null) {
				data.setTxn(action.getTxnCode(), action.getDescription());
			}
			if (action == null) {
				throw new TxnDataException("WEB002:交易不存在", "没有配置交易[" + request.getServletPath() + "]");
			}
			if (!action.isPublic()) {
				Login.checkLogin("txn", request, response);
			}
			String contentType = request.getContentType();
			// Multipart bodies go to the configured MultipartRequest, which also receives the
			// context; other requests use the container's parameter map. The test ignores case,
			// e.g. "Multipart/Form-Data; boundary=x" counts as multipart.
			Map params = contentType != null && contentType.toLowerCase().startsWith("multipart/form-data")
					? MultipartRequest.getInstance().process(context, request) : request.getParameterMap();
			prepareContext(context, params);
			execute(action, context);
			// release(true) happens only after execute returns normally, before the success
			// message and the forward are set up.
			TxnClient.getInstance().release(true);
			ErrorMessages.saveErrorMessages(request, new ErrorMessages(ErrorMessages.SUCCESS, null));
			// Without next-page nothing is forwarded after a successful call.
			if (action.getNextPage() != null) {
				forward = new TxnForward(action.getNextPage(), false);
			}
		} catch (TxnException e) {
			// release(false) covers every TxnException, including a failed sign-in and a missing
			// action.
			TxnClient.getInstance().release(false);
			if (data != null) {
				data.setError(e.getErrCode(), e.getMessage());
			}
			ErrorMessages.saveErrorMessages(request, new ErrorMessages(e.getErrCode(), e.getMessage()));
			// Only TxnException is turned into a prompt-page forward; any other exception leaves
			// the method after the finally block.
			forward = new TxnForward(false, e);
		} finally {
			// Runs on success and failure alike; addTraceLog skips a null action and logs its own
			// errors.
			TraceLogQueue.addTraceLog(action, request);
		}
		if (forward != null) {
			forward.forwardNextPage(0, request, response);
		}
	}

	/**
	 * 把请求参数(名称 -> String[])放入交易数据
	 */
	protected static void prepareContext(TxnContext context, Map params) throws TxnException {
		for (Iterator it = params.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			String name = (String) entry.getKey();
			String[] values = (String[]) entry.getValue();
			int ptr = name.indexOf(':');
			// Names without a colon, or starting with one, are skipped, e.g. "page" or ":x".
			if (ptr <= 0) {
				continue;
			}
			String node = name.substring(0, ptr);
			String item = name.substring(ptr + 1);
			if (node.equals("attribute-node")) {
				ptr = item.indexOf(':');
				// Only the first value is used. "attribute-node:flag" gives node null and name
				// "flag", and "attribute-node:user:id" gives node "user" and name "id". With no
				// second colon ptr is -1, so substring(0) returns the whole item.
				context.setAttribute(ptr < 0 ? null : item.substring(0, ptr), item.substring(ptr + 1), values[0]);
			} else {
				// Ordinary names split at the first colon only, e.g. "record:a:b" gives node
				// "record" and item "a:b", and all values are passed on.
				context.put(node, item, values);
			}
		}
	}

	/**
	 * 执行配置的服务: TxnService的交易方法，或返回记录集的方法(如ParamHelp的参数列表，结果放入输出节点)
	 */
	private void execute(ActionDefine action, TxnContext context) throws TxnException {
		// Without class-name, only the request parameters end up in the context.
		if (action.getClassName() == null) {
			return;
		}
		Object service = TxnClassFactory.getInstance().getObject(this, action.getClassName());
		// TxnService subclasses go through execute, so prepare and the configured nodes apply;
		// other classes have the method called directly.
		if (service instanceof TxnService) {
			((TxnService) service).execute(action.getMethod(), context, action.getInputNode(), action.getOutputNode());
		} else {
			Object result = TxnService.call(service, action.getMethod(), context);
			// A Recordset result is stored only when output-node is set; any other result is
			// dropped.
			if (result instanceof Recordset && action.getOutputNode() != null) {
				context.setValue(action.getOutputNode(), (Recordset) result);
			}
		}
	}
}
