/*
 * Holds one shared SerialFactory, created when the class loads and returned to every caller of
 * getSerialFactory.
 */
package cn.rensaza.common.dao.resource;

/**
 * 公共资源: 自动编号.
 */
public class PublicResource {

	private static final SerialFactory serialFactory = new SerialFactory();

	public static SerialFactory getSerialFactory() {
		return serialFactory;
	}
}
