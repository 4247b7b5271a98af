/*
 * Maps transaction codes to their ActionDefine. On the first lookup, getActions reads every file
 * the config lists as an action file, building one StrutsFileInfo per file and one ActionDefine
 * per action entry. getFormAction normalises a URL or code with getTxnCode and looks it up.
 */
package cn.rensaza.common.web.util;

import cn.rensaza.common.component.Config;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.component.xml.XmlParser;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.Recordset;
import cn.rensaza.common.web.config.ActionDefine;
import cn.rensaza.common.web.config.StrutsFileInfo;

import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * 交易代码和交易配置: 配置取自rensaza-config.xml的action-file列出的文件，第一次使用时读取.
 */
public class ActionUtil {

	protected static Logger log = TxnLogger.getLogger(ActionUtil.class.getName());

	/** 交易代码 -> ActionDefine */
	private static HashMap actions = null;

	/**
	 * 交易代码: 去掉查询串、开头的'/'、前缀txn和后缀.do，如"/txn100.do?x=1"、"txn100"和"100"都是"100"
	 */
	public static String getTxnCode(String action) {
		if (action == null) {
			return null;
		}
		int ptr = action.indexOf('?');
		// The steps run in order: query, slash, txn prefix, then .do. For example,
		// "/txn100.do?x=1" becomes "/txn100.do", then "txn100.do", then "100.do", then "100".
		String code = ptr < 0 ? action : action.substring(0, ptr);
		code = code.startsWith("/") ? code.substring(1) : code;
		code = code.startsWith("txn") ? code.substring(3) : code;
		return code.endsWith(".do") ? code.substring(0, code.length() - 3) : code;
	}

	/**
	 * 交易的配置，没有配置时为null
	 */
	public static ActionDefine getFormAction(String action) {
		return (ActionDefine) getActions().get(getTxnCode(action));
	}

	private static synchronized HashMap getActions() {
		if (actions == null) {
			actions = new HashMap();
			String[] files = Config.getInstance().getActionFiles();
			for (int ii = 0; ii < files.length; ii++) {
				try {
					DataBus data = XmlParser.parserXmlFile(files[ii]);
					StrutsFileInfo info = new StrutsFileInfo(files[ii], data.getValue("menu-description"));
					Recordset list = data.getRecordset("action");
					for (int jj = 0; jj < list.size(); jj++) {
						ActionDefine action = new ActionDefine(list.get(jj), info);
						// A code defined twice keeps the last one read, across files as well.
						actions.put(action.getTxnCode(), action);
					}
				} catch (TxnException e) {
					// A failing file is logged and skipped, keeping any actions already put from
					// it, and the map is never reloaded.
					log.error("读取交易配置文件[" + files[ii] + "]时错误", e);
				}
			}
		}
		return actions;
	}
}
