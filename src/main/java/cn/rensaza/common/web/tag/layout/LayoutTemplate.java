/*
 * One layout: the head text to insert into pages, plus a configuration whose keys are window open
 * types and whose values are layout pages. getTemplateFile looks one up, and null means no layout.
 */
package cn.rensaza.common.web.tag.layout;

import cn.rensaza.common.context.DataBus;

/**
 * 一个布局: 页面头部(html标签后)写入的内容，和按窗口打开方式(normal、modal等)包含的布局页面.
 */
public class LayoutTemplate {

	private DataBus define;

	private String includeSource;

	/**
	 * @param define 布局的配置，属性名为窗口打开方式，值为布局页面
	 * @param includeSource 页面头部的内容
	 */
	public LayoutTemplate(DataBus define, String includeSource) {
		this.define = define;
		this.includeSource = includeSource;
	}

	public String getIncludeSource() {
		return includeSource;
	}

	/**
	 * 窗口打开方式的布局页面，没有时为null(不使用布局)
	 */
	public String getTemplateFile(String openType) {
		return define.getValue(openType);
	}
}
