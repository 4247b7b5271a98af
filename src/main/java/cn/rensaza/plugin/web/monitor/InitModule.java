/*
 * Registers four servlets with LogService when the module initialises, then hands the
 * MonitorService singleton to a new thread so queued trace entries get consumed.
 */
package cn.rensaza.plugin.web.monitor;

import cn.rensaza.common.web.console.trace.LogService;
import cn.rensaza.plugin.web.monitor.servlet.InefficientTask;
import cn.rensaza.plugin.web.monitor.servlet.ListConnection;
import cn.rensaza.plugin.web.monitor.servlet.ListThread;
import cn.rensaza.plugin.web.monitor.servlet.ListTransLog;

public class InitModule implements cn.rensaza.common.component.module.InitModule {
    protected static org.apache.log4j.Logger	log		                = cn.rensaza.common.component.logger.TxnLogger.getLogger(InitModule.class.getName());
	public void initModule() {
        LogService.registerServlet(new ListTransLog());
		LogService.registerServlet(new ListThread());
		LogService.registerServlet(new ListConnection());
		LogService.registerServlet(new InefficientTask());
        
		
        MonitorService service= MonitorService.getInstance(); 
        // The service is passed straight to Thread, so its SingleThread base is a Runnable; every
        // call to initModule starts another thread over the same singleton.
        Thread thread= new Thread(service);
        thread.start();
	}
}
