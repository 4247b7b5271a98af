/*
 * Startup hook that registers database configurations once and then initializes the connection
 * pools. Configurations come from the in-memory Config first, and from the XML file only when that
 * yields nothing. Each entry becomes a DSConfigurate added to DSConfigurates.
 */
package cn.rensaza.plugin.dao.datasource.init;

import cn.rensaza.common.component.Config;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.component.xml.XmlParser;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.dao.ds.source.ConnectSourceFactory;
import cn.rensaza.plugin.dao.datasource.db.DSConfigurate;
import cn.rensaza.plugin.dao.datasource.db.DSConfigurates;

import org.apache.log4j.Logger;

public class InitModule implements cn.rensaza.common.component.module.InitModule {
	protected static Logger log = TxnLogger.getLogger(InitModule.class.getName());

	protected static final String JDBC_CONFIG_FILE = "/WEB-INF/classes/config/jdbc.xml";

	public void initModule() {
		DataBus[] configs;
		// This is skipped when configurations are already registered, so a repeated call adds no
		// duplicates; the pools are still initialized either way.
		if (DSConfigurates.getDSConfigurate() == null) {
			// 从内存中取全部的数据库连接配置信息
			configs = Config.getInstance().getJdbcConfig();

			// 从内存中没有取到需要从配置文件中取信息
			if (configs == null || configs.length == 0) {
				try {
					configs = this.loadJdbcConfig();
				}
				catch (TxnException e) {
					log.warn("没有配置数据库连接信息,从/WEB-INF/classes/config/jdbc.xml取数据库连接信息时错误", e);
					return;
				}
				if (configs == null || configs.length == 0) {
					log.warn("没有配置数据库连接信息");
					return;
				}
			}

			// 生成配置的信息
			for (int i = 0; i < configs.length; i++) {
				try {
					DSConfigurate ds = new DSConfigurate(configs[i]);
					DSConfigurates.addDSConfigurate(ds);
				}
				catch (TxnException e) {
					// A bad entry is skipped and the remaining entries are still registered.
					log.warn("生成数据库连接的配置信息时错误", e);
				}
			}
		}

		// 初始化连接池
		try {
			// This runs after registration, and errors here are only logged.
			ConnectSourceFactory.getInstance().init();
		}
		catch (Exception e) {
			log.error("初始化连接池时错误", e);
		}
	}

	/**
	 * 从数据库配置文件中取数据库连接信息
	 * @throws TxnException
	 */
	protected DataBus[] loadJdbcConfig() throws TxnException {
		// 从指定的XML文件中加载xml文件
		DataBus config = XmlParser.parserXmlFile(JDBC_CONFIG_FILE);
		// 取数据库配置信息
		return config.getRecordset("jdbc:database").toArray();
	}
}
