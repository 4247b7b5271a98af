/*
 * Serializable bean for one menu entry's permission data. Id, path, name and page have setters
 * only, while txnCode can also be read, and CheckFactory.checkMenu compares it with the user's
 * codes.
 */
package cn.rensaza.common.web.auth;

import java.io.Serializable;

/**
 * 一个菜单项的权限信息.
 */
public class MenuPriv implements Serializable {

	private static final long serialVersionUID = 1L;

	private String menuId;

	private String menuPath;

	private String menuName;

	private String menuPage;

	private String txnCode;

	public void setMenuId(String menuId) {
		this.menuId = menuId;
	}

	public void setMenuPath(String menuPath) {
		this.menuPath = menuPath;
	}

	public void setMenuName(String menuName) {
		this.menuName = menuName;
	}

	public void setMenuPage(String menuPage) {
		this.menuPage = menuPage;
	}

	public String getTxnCode() {
		return txnCode;
	}

	public void setTxnCode(String txnCode) {
		this.txnCode = txnCode;
	}
}
