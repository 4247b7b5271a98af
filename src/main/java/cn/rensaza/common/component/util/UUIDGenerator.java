/*
 * Returns a random UUID with its four hyphens removed, leaving 32 hex characters.
 */
package cn.rensaza.common.component.util;

import java.util.UUID;

/**
 * 生成32位十六进制的唯一编号.
 */
public class UUIDGenerator {

	public static String getUUID() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
