/*
 * Raw-typed alias of the JDK ConcurrentHashMap, whose iterators tolerate concurrent changes.
 */
package cn.rensaza.common.component.concurrent;

/**
 * 线程安全的Map，遍历时其它线程可以增加或删除.
 */
public class ConcurrentHashMap extends java.util.concurrent.ConcurrentHashMap {

	private static final long serialVersionUID = 1L;
}
