/*
 * Returns an HTML page whose script builds a logData array from the trace entries that
 * MonitorService.attach returns for the caller's session, then passes it to
 * window.parent.showLogger. The page is written directly to the response, so no forward is
 * returned.
 */
package cn.rensaza.plugin.web.monitor.servlet;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.web.channel.UserServlet;
import cn.rensaza.common.web.common.HtmlUtil;
import cn.rensaza.common.web.util.TxnForward;
import cn.rensaza.plugin.web.monitor.MonitorService;
import cn.rensaza.plugin.web.monitor.TraceLogData;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Sends the trace log data of the current session to the parent page as a script.
 */
public class ListTransLog extends UserServlet {

	public String getActionName() {
		return "logtrace";
	}

	public boolean isPublic() {
        return true;
    }

	public TxnForward doService(HttpServletRequest request, HttpServletResponse response) throws TxnException {
		StringBuffer result = new StringBuffer();
		result.append("<script language=\"javascript\">\n");
		result.append("var logData = new Array();\n");
		ArrayList list = null;
		try {
			// getSession(true) creates a session when none exists, and any exception from attach
			// leaves the list null, which yields the empty array.
			String sessionId = request.getSession(true).getId();
			list = MonitorService.getInstance().attach(sessionId);
		} catch (Exception e) {
			list = null;
		}
		if (list != null && !list.isEmpty()) {
			TraceLogData logData = null;
			result.append("logData = [\n  ");
			for (int ii=0; ii<list.size(); ii++) {
				// logData is null only before the first element, so the separator goes before
				// every element except the first; two entries give "a,\n  b".
				if (logData != null) result.append(",\n  ");
				logData = (TraceLogData) list.get(ii);
				result.append(logData.toString());
			}
			result.append("\n];\n");
		}
		// When there are no entries, logData stays the empty array declared above.
		result.append("window.parent.showLogger(logData);\n");
		result.append("</script>\n");
		String str = HtmlUtil.prepareHtmlFile("\u76d1\u63a7\u6570\u636e", true, result.toString());
		//write the HTML page
		response.setContentType("text/html; charset=GBK");
		response.setHeader("Cache-Control","no-cache"); 
		print(response, str);
		return null;
	}
}
