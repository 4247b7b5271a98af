/*
 * Immutable pair of a transaction configuration file's name and its menu-description, handed back
 * by ActionDefine.getFileInfo.
 */
package cn.rensaza.common.web.config;

/**
 * 一个交易配置文件: 文件名和文件的说明(menu-description，监控中作为交易类型).
 */
public class StrutsFileInfo {

	private String fileName;

	private String menuDescription;

	public StrutsFileInfo(String fileName, String menuDescription) {
		this.fileName = fileName;
		this.menuDescription = menuDescription;
	}

	public String getFileName() {
		return fileName;
	}

	public String getMenuDescription() {
		return menuDescription;
	}
}
