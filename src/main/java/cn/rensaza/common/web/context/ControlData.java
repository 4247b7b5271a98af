/*
 * Keeps per-session control data: the path and name path of the last clicked menu, under the
 * session attribute control-data. getControlData creates and stores the object on first use, and
 * callers then update it with saveMenuPath.
 */
package cn.rensaza.common.web.context;

import java.io.Serializable;

import javax.servlet.http.HttpSession;

/**
 * 会话的控制数据(会话属性control-data): 最后单击的菜单的路径和名称路径.
 */
public class ControlData implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final String SESSION_KEY = "control-data";

	private String menuPath;

	private String cmdPath;

	/** 会话的控制数据；没有会话时返回不保存的新对象 */
	public static ControlData getControlData(HttpSession session) {
		if (session == null) {
			// Nothing is stored here, so values saved into this object are lost after the call.
			return new ControlData();
		}
		// Locking on the session makes the read-then-store one step, so concurrent requests
		// sharing this session object do not each store a new instance.
		synchronized (session) {
			ControlData data = (ControlData) session.getAttribute(SESSION_KEY);
			if (data == null) {
				data = new ControlData();
				session.setAttribute(SESSION_KEY, data);
			}
			return data;
		}
	}

	/**
	 * 记录单击的菜单
	 * @param path 菜单的路径，如/app/sys
	 * @param cmd 菜单的名称路径，如root/item
	 */
	public void saveMenuPath(String path, String cmd) {
		this.menuPath = path;
		this.cmdPath = cmd;
	}

	public String getMenuPath() {
		return menuPath;
	}

	public String getCmdPath() {
		return cmdPath;
	}
}
