/*
 * Holds one extended menu entry. The id, name, path and link are fixed at construction, and an
 * optional child list can be set afterwards with setSubNodes, so entries can nest into a tree.
 */
package cn.rensaza.common.web.menu;

/**
 * 扩展的菜单项: 编号、名称、路径、链接和下级菜单项.
 */
public class ExtendMenuItem {

	private String id;

	private String name;

	private String path;

	private String href;

	private ExtendMenuItemArray subNodes;

	public ExtendMenuItem(String id, String name, String path, String href) {
		this.id = id;
		this.name = name;
		this.path = path;
		this.href = href;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}

	public String getHref() {
		return href;
	}

	/**
	 * null until setSubNodes is called.
	 */
	public ExtendMenuItemArray getSubNodes() {
		return subNodes;
	}

	public void setSubNodes(ExtendMenuItemArray subNodes) {
		this.subNodes = subNodes;
	}
}
