/*
 * Keeps a static, append-only array of connection pool configurations and looks them up by
 * database name.
 */
package cn.rensaza.plugin.dao.datasource.db;

import cn.rensaza.common.dao.ds.ConnectFactory;

/**
 * 数据库连接池配置信息的管理
 */
public class DSConfigurates {
	/**
	 * 系统管理的连接池配置信息
	 */
	private static DSConfigurate[] conns = null;

	/**
	 * 取得全部的数据库连接池配置信息
	 * @return DSConfigurate[]
	 */
	public static DSConfigurate[] getDSConfigurate() {
		return conns;
	}

	/**
	 * 取得一个数据库连接池配置信息
	 * @return DSConfigurate
	 */
	public static DSConfigurate getDSConfigurate(String dbName) {
		if (conns == null)
			return null;
		if (dbName == null || dbName.length() == 0) {
			// A null or empty name falls back to the factory's default pool name.
			dbName = ConnectFactory.getInstance().getDefaultName();
		}
		for (int i = 0; i < conns.length; i++) {
			// The first match wins, so a later entry with a duplicate name is never returned.
			if (conns[i].getDbName().compareTo(dbName) == 0) {
				return conns[i];
			}
		}

		return null;
	}

	/**
	 * 增加一个数据库连接池配置信息
	 */
	public static void addDSConfigurate(DSConfigurate configurate) {
		if (conns == null) {
			conns = new DSConfigurate[1];
			conns[0] = configurate;
		}
		else {
			int size = conns.length;
			DSConfigurate[] temp = conns;
			// Each add grows the array by one and copies the old entries, keeping insertion order.
			conns = new DSConfigurate[size + 1];
			System.arraycopy(temp, 0, conns, 0, size);
			conns[size] = configurate;
		}
	}
}
