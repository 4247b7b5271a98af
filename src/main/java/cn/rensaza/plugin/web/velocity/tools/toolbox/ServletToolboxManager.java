/*
 * Keeps one loaded toolbox manager per toolbox file name in a static map, loading and caching it
 * on the first request for that file. Later calls for the same file return the cached instance.
 */
package cn.rensaza.plugin.web.velocity.tools.toolbox;

import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.component.util.FileUtil;

import java.io.InputStream;
import java.util.HashMap;

import javax.servlet.ServletContext;

import org.apache.log4j.Logger;

/**
 * web页面的工具箱(velocity-tools的toolbox格式，工具的scope为request、session或application)，每个文件一个实例.
 * request工具在每次getToolbox时新建，并以VelocityContext调用其init(Object).
 */
public class ServletToolboxManager extends org.apache.velocity.tools.view.servlet.ServletToolboxManager implements ToolboxManager {

	protected static Logger log = TxnLogger.getLogger(ServletToolboxManager.class.getName());

	/** 文件名 -> ServletToolboxManager */
	private static HashMap managers = new HashMap();

	protected ServletToolboxManager(ServletContext servletContext) {
		super(servletContext);
	}

	/**
	 * 加载工具箱文件，文件不存在或格式错误时返回null
	 * @param toolboxFile 文件名，按FileUtil的约定查找(/WEB-INF/classes/...也在classpath中)
	 */
	public static synchronized ServletToolboxManager getInstance(ServletContext servletContext, String toolboxFile) {
		// The method is synchronized, so concurrent first calls for one file load it only once.
		// Once a file is cached, the servletContext passed by later calls is ignored.
		ServletToolboxManager manager = (ServletToolboxManager) managers.get(toolboxFile);
		if (manager == null) {
			InputStream is = null;
			try {
				is = FileUtil.getResourceAsStream(toolboxFile);
				manager = new ServletToolboxManager(servletContext);
				manager.load(is);
				// The manager is put only after a successful load, so a failed file is not cached
				// and is retried on the next call.
				managers.put(toolboxFile, manager);
			} catch (Exception e) {
				log.error("加载工具箱[" + toolboxFile + "]时错误", e);
				manager = null;
			} finally {
				FileUtil.closeInputStream(is);
			}
		}
		return manager;
	}
}
