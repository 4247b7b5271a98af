package cn.rensaza.common.web.context;

import java.io.Serializable;
import java.util.HashSet;

/**
 * 已签到用户的上下文，保存在会话属性user-context中: 用户名、用户的菜单文件、用户可以执行的交易代码.
 */
public class UserContext implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final String SESSION_KEY = "user-context";

	private String userName;

	private String menuFile;

	private HashSet txnCodes = new HashSet();

	/**
	 * @param menuFile 用户的菜单文件，null或""时用缺省的/WEB-INF/rensaza-menu.xml
	 * @param txnCodes 用户可以执行的交易代码
	 */
	public UserContext(String userName, String menuFile, String[] txnCodes) {
		this.userName = userName;
		this.menuFile = menuFile;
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

	/** 用户是否可以执行交易txnCode */
	public boolean hasTxnCode(String txnCode) {
		return txnCodes.contains(txnCode);
	}
}
