/*
 * Loads the system configuration once, on first use, from /WEB-INF/rensaza-config.xml into a
 * DataBus and answers lookups against that one DataBus. If parsing throws, an empty DataBus is
 * cached in its place, so every lookup then gives null, an empty array or a default until the JVM
 * restarts. A missing record set becomes null or an empty array, never an error.
 */
package cn.rensaza.common.component;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.component.util.FileUtil;
import cn.rensaza.common.component.xml.XmlParser;
import cn.rensaza.common.context.DataBus;

import org.apache.log4j.Logger;

/**
 * 系统配置，第一次使用时从/WEB-INF/rensaza-config.xml读取.
 */
public class Config {

	public static final String CONFIG_FILE = "/WEB-INF/rensaza-config.xml";

	protected static Logger log = TxnLogger.getLogger(Config.class.getName());

	private static Config instance = null;

	private DataBus data;

	private Config(DataBus data) {
		this.data = data;
	}

	/**
	 * Synchronized so that two first callers cannot both parse the file or see a half-built
	 * instance. The fallback DataBus is cached exactly like a parsed one.
	 */
	public static synchronized Config getInstance() {
		if (instance == null) {
			DataBus data;
			try {
				data = XmlParser.parserXmlFile(CONFIG_FILE);
			} catch (TxnException e) {
				log.warn("读取配置文件" + CONFIG_FILE + "时错误，使用缺省配置", e);
				data = new DataBus();
			}
			instance = new Config(data);
		}
		return instance;
	}

	/**
	 * 取配置项，没有配置时为null
	 */
	public String getValue(String name) {
		return data.getValue(name);
	}

	public boolean isDevelopMode() {
		// Only the exact lowercase string "true" turns develop mode on; "TRUE" or a missing value
		// both give false.
		return "true".equals(data.getValue("develop-mode"));
	}

	/**
	 * 上传文件的目录: 配置项upload-path按FileUtil.getFullName取得的目录(不存在时创建)
	 */
	public String getUploadFilePath() {
		return FileUtil.getFullName(data.getValue("upload-path"));
	}

	/**
	 * 配置文件中的数据库连接配置(jdbc:database)，没有时为null
	 */
	public DataBus[] getJdbcConfig() {
		try {
			return data.getRecordset("jdbc:database").toArray();
		} catch (TxnException e) {
			return null;
		}
	}

	/**
	 * 启动时初始化的模块(init-module的class-name)，按配置文件中的顺序
	 */
	public String[] getInitModules() {
		return getNames("init-module", "class-name");
	}

	/**
	 * 交易(.do)的配置文件，配置项action-file的name
	 */
	public String[] getActionFiles() {
		return getNames("action-file", "name");
	}

	private String[] getNames(String node, String key) {
		try {
			// Each record fills one slot, so a record without the key leaves null at its position
			// instead of being skipped; two init-module records always give an array of length 2.
			DataBus[] records = data.getRecordset(node).toArray();
			String[] names = new String[records.length];
			for (int i = 0; i < records.length; i++) {
				names[i] = records[i].getValue(key);
			}
			return names;
		} catch (TxnException e) {
			return new String[0];
		}
	}

	/**
	 * JNDI的INITIAL_CONTEXT_FACTORY: 配置项naming-factory，或系统属性java.naming.factory.initial
	 */
	public static String getNamingFactory() {
		String factory = getInstance().getValue("naming-factory");
		// The config entry wins, then the system property, and with neither set the result is an
		// empty string, not null.
		return factory != null ? factory : System.getProperty("java.naming.factory.initial", "");
	}
}
