/*
 * Single shared checker that decides whether a menu may be shown.
 */
package cn.rensaza.common.web.auth;

import cn.rensaza.common.web.context.UserContext;
import cn.rensaza.common.web.util.RequestUtil;

import javax.servlet.http.HttpServletRequest;

/**
 * 菜单权限检查: 已签到的用户可以执行菜单的交易代码时显示菜单.
 */
public class CheckFactory {

	private static final CheckFactory instance = new CheckFactory();

	public static CheckFactory getInstance() {
		return instance;
	}

	public boolean checkMenu(HttpServletRequest request, MenuPriv priv) {
		UserContext user = new RequestUtil(request).getUserContext();
		// With no signed-in user the result is false; otherwise hasTxnCode with the menu's txnCode
		// decides.
		return user != null && user.hasTxnCode(priv.getTxnCode());
	}
}
