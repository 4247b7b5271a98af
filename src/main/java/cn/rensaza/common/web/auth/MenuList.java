/*
 * Single shared holder of the menu map keyed by menu id; setMenuList swaps in the caller's map
 * whole, under the instance lock.
 */
package cn.rensaza.common.web.auth;

import java.util.HashMap;

/**
 * 缺省菜单的权限列表: 菜单编号对应MenuPriv.
 */
public class MenuList {

	private static final MenuList instance = new MenuList();

	private HashMap menus = new HashMap();

	public static MenuList getInstance() {
		return instance;
	}

	public synchronized void setMenuList(HashMap menus) {
		this.menus = menus;
	}
}
