/*
 * Loads a velocity-tools toolbox definition from a resource into a new manager. It returns null
 * instead of throwing when the file cannot be found, read or parsed.
 */
package cn.rensaza.plugin.template.velocity.tools.toolbox;

import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.component.util.FileUtil;

import java.io.InputStream;

import org.apache.log4j.Logger;

/**
 * 从XML文件(velocity-tools的toolbox格式)加载的工具箱.
 */
public class XMLToolboxManager extends org.apache.velocity.tools.view.XMLToolboxManager implements ToolboxManager {

	protected static Logger log = TxnLogger.getLogger(XMLToolboxManager.class.getName());

	/**
	 * 加载工具箱文件，文件不存在或格式错误时返回null
	 * @param path 文件名，按FileUtil的约定查找
	 */
	public static ToolboxManager getInstance(String path) {
		InputStream is = null;
		try {
			is = FileUtil.getResourceAsStream(path);
			XMLToolboxManager manager = new XMLToolboxManager();
			manager.load(is);
			return manager;
		} catch (Exception e) {
			log.error("加载工具箱[" + path + "]时错误", e);
			// The error is only logged, so callers must handle a null manager.
			return null;
		} finally {
			// Runs on success and failure alike, so the stream is closed once loading ends either
			// way.
			FileUtil.closeInputStream(is);
		}
	}
}
