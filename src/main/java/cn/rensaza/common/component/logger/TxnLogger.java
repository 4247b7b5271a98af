/*
 * Single place to get log4j loggers by name; it only delegates to Logger.getLogger.
 */
package cn.rensaza.common.component.logger;

import org.apache.log4j.Logger;

/**
 * 取日志记录器，配置见classpath中的log4j.properties.
 */
public class TxnLogger {

	public static Logger getLogger(String name) {
		return Logger.getLogger(name);
	}
}
