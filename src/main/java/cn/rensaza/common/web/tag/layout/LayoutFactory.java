/*
 * Loads layouts once, on the first loadTemplate call, from the layout XML into a map keyed by
 * name, reading each include-file as UTF-8 text for the page head. loadTemplate then returns the
 * named layout, or the default-layout one when the name is null or unknown. If the file cannot be
 * read, the error is logged and an empty default layout is used, so callers still get a template.
 */
package cn.rensaza.common.web.tag.layout;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.component.util.FileUtil;
import cn.rensaza.common.component.xml.XmlParser;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.Recordset;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

/**
 * 页面的布局，第一次使用时从/WEB-INF/rensaza-layout.xml读取: 每个layout的name、include-file(页面头部的内容)、
 * 各窗口打开方式的布局页面；default-layout是没有指定或找不到布局时使用的布局.
 */
public class LayoutFactory {

	public static final String LAYOUT_FILE = "/WEB-INF/rensaza-layout.xml";

	protected static Logger log = TxnLogger.getLogger(LayoutFactory.class.getName());

	/** 布局名称 -> LayoutTemplate */
	private static HashMap layouts = null;

	/** 缺省布局 */
	private static LayoutTemplate defaultLayout = null;

	/**
	 * 布局名称对应的布局，名称为null或找不到时返回缺省布局
	 */
	public static LayoutTemplate loadTemplate(HttpServletRequest request, String layoutName) {
		// The request argument is not read.
		init();
		LayoutTemplate template = layoutName == null ? null : (LayoutTemplate) layouts.get(layoutName);
		return template != null ? template : defaultLayout;
	}

	private static synchronized void init() {
		if (layouts != null) {
			return;
		}
		// The map is set before reading, so a failed read is not retried and later calls see
		// whatever was loaded.
		layouts = new HashMap();
		String defaultName = null;
		try {
			DataBus data = XmlParser.parserXmlFile(LAYOUT_FILE);
			defaultName = data.getValue("default-layout");
			Recordset list = data.getRecordset("layout");
			for (int ii = 0; ii < list.size(); ii++) {
				DataBus define = list.get(ii);
				String head = define.getValue("include-file");
				layouts.put(define.getValue("name"), new LayoutTemplate(define, head == null ? "" : FileUtil.readFile(head, "UTF-8")));
			}
		} catch (TxnException e) {
			log.error("读取布局配置" + LAYOUT_FILE + "时错误", e);
		}
		defaultLayout = (LayoutTemplate) layouts.get(defaultName);
		if (defaultLayout == null) {
			defaultLayout = new LayoutTemplate(new DataBus(), "");
		}
	}
}
