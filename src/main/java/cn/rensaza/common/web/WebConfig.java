/*
 * Single shared instance that looks up page paths in Config on every call.
 */
package cn.rensaza.common.web;

import cn.rensaza.common.component.Config;

/**
 * web通道的配置: 页面取自rensaza-config.xml的login-page、prompt-page，没有配置时用缺省页面.
 */
public class WebConfig {

	private static final WebConfig instance = new WebConfig();

	public static WebConfig getInstance() {
		return instance;
	}

	/** 签到页面 */
	public String getLoginPage() {
		return getPage("login-page", "/login.jsp");
	}

	/** 显示错误代码和信息的提示页面 */
	public String getPromptPage() {
		return getPage("prompt-page", "/prompt.vm");
	}

	private String getPage(String name, String defaultPage) {
		String page = Config.getInstance().getValue(name);
		// A missing setting and an empty one both fall back to the default, e.g. an empty
		// login-page gives "/login.jsp".
		return page == null || page.length() == 0 ? defaultPage : page;
	}
}
