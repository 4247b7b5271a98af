/*
 * Non-public "menu" action that picks the menu file for the current user and writes the result of
 * XmlMenu.getMenuTree straight into the response. A user-specific file is parsed on every request.
 * The default file /WEB-INF/rensaza-menu.xml is parsed once, cached in the static field and pushed
 * into MenuList. It is parsed again on each request while the development-mode flag is on, or when
 * the cache is empty.
 */
package cn.rensaza.plugin.web.servlet;

import cn.rensaza.common.component.Config;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.util.FileUtil;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.web.auth.MenuList;
import cn.rensaza.common.web.channel.UserServlet;
import cn.rensaza.common.web.common.Util;
import cn.rensaza.common.web.context.UserContext;
import cn.rensaza.common.web.util.RequestUtil;
import cn.rensaza.common.web.util.TxnForward;
import cn.rensaza.plugin.web.menu.XmlMenu;

import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MenuServlet extends UserServlet {
	/**
	 * Shared by all instances; written only by setMenuData, and only for the default file.
	 */
	private static XmlMenu menuData = null;

	/**
	 * 取得 ACTION 的名称
	 */
	public String getActionName() {
		return "menu";
	}

	/**
	 * 设置是否为公共 ACTION
	 */
	public boolean isPublic() {
		return false;
	}

	// 保存菜单配置信息
	protected void setMenuData(XmlMenu menu) {
		menuData = menu;

		// MenuList receives the id-to-MenuPriv map of the default menu only.
		MenuList.getInstance().setMenuList(menu.getMenuList());
	}

	// 读取菜单配置文件
	protected XmlMenu loadMenuFile(HttpServletRequest request, String fileName) {
		if (fileName == null || fileName.length() == 0) {
			// A null or empty name means the default file.
			fileName = "/WEB-INF/rensaza-menu.xml";
		}

		XmlMenu menu = new XmlMenu();
		menu.loadMenuFile(getMenuData(request, fileName));

		// Only the default file's menu is cached; other files are rebuilt on each call.
		if (fileName.compareTo("/WEB-INF/rensaza-menu.xml") == 0) {
			setMenuData(menu);
		}

		return menu;
	}

	// 取得菜单配置数据
	protected DataBus getMenuData(HttpServletRequest request, String fileName) {
		InputStream is = null;
		try {
			is = request.getSession(false).getServletContext().getResourceAsStream(fileName);

			if (is == null) {
				log.error(new StringBuffer().append("加载菜单文件[").append(fileName).append("]时错误，没有找到文件").toString());
			}

			return Util.parserMenuFile(is);
		}
		catch (Exception e) {
			log.error("加载菜单配置文件时错误", e);
			return null;
		} finally {
			FileUtil.closeInputStream(is);
		}
	}

	public TxnForward doService(HttpServletRequest request, HttpServletResponse response) throws TxnException {
		XmlMenu menu = null;

		RequestUtil rq = new RequestUtil(request);
		UserContext user = rq.getUserContext();

		// 读取用户的菜单文件配置
		String fileName = user.getMenuFile();
		// A user-specific file that differs from the default is loaded fresh and never cached.
		if (fileName != null && fileName.length() != 0 && fileName.compareTo("/WEB-INF/rensaza-menu.xml") != 0) {
			// 有特定配置，读取指定配置文件
			menu = loadMenuFile(request, fileName);
		} else {
			// 开发模式下或尚未缓存时重新读取菜单文件，否则使用缓存
			if (Config.getInstance().isDevelopMode() || menuData == null) {
				menu = loadMenuFile(request, fileName);
			} else {
				menu = menuData;
			}
		}

		// Null when the parameter is absent; it is handed unchanged to each node.
		String rootNode = request.getParameter(XmlMenu.ROOT_MENU_NODE);

		// 生成 javascript 代码
		String str = menu.getMenuTree(rootNode, request);

		// 直接生成 javascript 代码
		response.setContentType("text/html; charset=GBK");
		response.setHeader("Cache-Control", "no-cache");
		// The script is written directly, so the method returns no forward.
		print(response, str);

		return null;
	}
}
