/*
 * Monitoring-console servlet that reuses all of FreezeMain's request handling and changes only
 * where actions are looked up.
 */
package cn.rensaza.common.web.console.trace;

import cn.rensaza.common.web.channel.FreezeMain;
import cn.rensaza.common.web.channel.UserServlet;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 监控控制台(/monitor.service): 和FreezeMain一样按参数txn-code执行ACTION，用自己的登记表.
 */
public class LogService extends FreezeMain {

	private static final long serialVersionUID = 1L;

	/**
	 * Separate from FreezeMain's map, so an action registered here is not reachable through
	 * FreezeMain, and the other way round.
	 */
	private static final Map servlets = Collections.synchronizedMap(new HashMap());

	/** 按getActionName()登记监控的ACTION，同名的替换 */
	public static void registerServlet(UserServlet servlet) {
		// Static hiding, not overriding: LogService.registerServlet and FreezeMain.registerServlet
		// fill different maps, picked by the class named in the call.
		servlets.put(servlet.getActionName(), servlet);
	}

	protected UserServlet getServlet(String txnCode) {
		return (UserServlet) servlets.get(txnCode);
	}
}
