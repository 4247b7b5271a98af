/*
 * Servlet context listener that, on startup, records the web application's real root path and then
 * runs each configured init module in the order given. Each module is created through
 * TxnClassFactory and cast to InitModule. An exception is logged and the next module still runs.
 * Shutdown does nothing.
 */
package cn.rensaza.common.web;

import cn.rensaza.common.component.Config;
import cn.rensaza.common.component.classloader.TxnClassFactory;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.component.module.InitModule;
import cn.rensaza.common.component.util.FileUtil;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.log4j.Logger;

/**
 * web应用的启动: 设置web应用的根目录，按/WEB-INF/rensaza-config.xml中init-module的顺序执行各模块的initModule().
 * 一个模块出错时记录日志，继续执行其它模块.
 */
public class WebStartup implements ServletContextListener {

	private static Logger log = TxnLogger.getLogger(WebStartup.class.getName());

	public void contextInitialized(ServletContextEvent event) {
		// The root path is set first so it is already in place when the modules run.
		FileUtil.setRootPath(event.getServletContext().getRealPath("/"));
		String[] modules = Config.getInstance().getInitModules();
		for (int i = 0; i < modules.length; i++) {
			try {
				((InitModule) TxnClassFactory.getInstance().getObject(this, modules[i])).initModule();
				log.info("模块[" + modules[i] + "]初始化完成");
			} catch (Exception e) {
				log.error("模块[" + modules[i] + "]初始化时错误", e);
			}
		}
	}

	public void contextDestroyed(ServletContextEvent event) {
	}
}
