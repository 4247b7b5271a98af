/*
 * Streams a fixed resource file straight into the servlet response for the action
 * "inefficient-task", so the caller gets the file bytes rather than a forwarded page. The stream
 * is opened, copied, and then closed through FileUtil.closeInputStream in the finally block,
 * whether or not the copy failed.
 */
package cn.rensaza.plugin.web.monitor.servlet;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.util.FileUtil;
import cn.rensaza.common.web.channel.UserServlet;
import cn.rensaza.common.web.util.TxnForward;

import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Writes the trace warning log file (inefficient actions) to the response.
 */
public class InefficientTask extends UserServlet {
	//trace warning log file
	private static final String TRACE_LOGGER_FILENAME = "$resource/trace/log.warn.html";

	public String getActionName() {
		return "inefficient-task";
	}

	public boolean isPublic() {
        return true;
    }

	/**
	 * Both the success path and the failure path return null rather than a TxnForward, so the
	 * output is only what FileUtil.copy wrote.
	 */
	public TxnForward doService(HttpServletRequest request, HttpServletResponse response) throws TxnException {
		InputStream is = null;
		try {
			is = FileUtil.getResourceAsStream(TRACE_LOGGER_FILENAME);
			FileUtil.copy(is, response.getOutputStream());
		} catch (Throwable e) {
			// Any Throwable is only logged, so the client keeps whatever bytes were already
			// written.
			log.warn("\u8f93\u51fa\u4f4e\u6548\u7387\u7684\u52a8\u4f5c\u5217\u8868\u65f6\u9519\u8bef", e);
			return null;
		} finally {
			FileUtil.closeInputStream(is);
		}
		return null;
	}
}
