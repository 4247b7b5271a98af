/*
 * Holds what a signed-in user's session needs: name, menu file, allowed transaction codes and
 * chosen layout name, stored under user-context. The codes array is copied into a set at
 * construction, so hasTxnCode is a plain lookup. getLayout resolves the layout name through
 * LayoutFactory on every call.
 */
package cn.rensaza.common.web.context;

import cn.rensaza.common.web.tag.layout.LayoutFactory;
import cn.rensaza.common.web.tag.layout.LayoutTemplate;

import java.io.Serializable;
import java.util.HashSet;

/**
 * 已签到用户的上下文，保存在会话属性user-context中: 用户名、用户的菜单文件、用户可以执行的交易代码、页面的布局.
 */
public class UserContext implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final String SESSION_KEY = "user-context";

	private String userName;

	private String menuFile;

	private HashSet txnCodes = new HashSet();

	private String layoutName;

	/**
	 * @param menuFile 用户的菜单文件，null或""时用缺省的/WEB-INF/rensaza-menu.xml
	 * @param txnCodes 用户可以执行的交易代码
	 */
	public UserContext(String userName, String menuFile, String[] txnCodes) {
		this.userName = userName;
		this.menuFile = menuFile;
		// A null txnCodes array throws NullPointerException, and duplicate codes collapse into one
		// set entry.
		for (int i = 0; i < txnCodes.length; i++) {
			this.txnCodes.add(txnCodes[i]);
		}
	}

	public String getUserName() {
		return userName;
	}

	public String getMenuFile() {
		return menuFile;
	}

	/** 布局的名称，null或""时用缺省布局 */
	public String getLayoutName() {
		return layoutName;
	}

	public void setLayoutName(String layoutName) {
		this.layoutName = layoutName;
	}

	/** 用户的页面布局 */
	public LayoutTemplate getLayout() {
		return LayoutFactory.loadTemplate(null, layoutName);
	}

	/** 用户是否可以执行交易txnCode */
	public boolean hasTxnCode(String txnCode) {
		return txnCodes.contains(txnCode);
	}
}
