/*
 * Creates a fresh object from a class name on every call. The class is loaded through the caller's
 * class loader, or through the thread's context loader when caller is null.
 */
package cn.rensaza.common.component.classloader;

import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;

/**
 * 按类名创建对象，类由调用者的类装载器装载.
 */
public class TxnClassFactory {

	private static final TxnClassFactory instance = new TxnClassFactory();

	public static TxnClassFactory getInstance() {
		return instance;
	}

	/**
	 * 每次调用都创建类className的新实例
	 */
	public Object getObject(Object caller, String className) throws TxnException {
		ClassLoader loader = caller == null ? Thread.currentThread().getContextClassLoader()
				: caller.getClass().getClassLoader();
		try {
			// Class.newInstance needs an accessible no-argument constructor. Any Throwable on the
			// way, such as a missing class or a failing constructor, is wrapped as error 103100.
			return Class.forName(className, true, loader).newInstance();
		} catch (Throwable e) {
			throw new TxnDataException("103100:装载类时错误", "不能创建类[" + className + "]的实例", e);
		}
	}
}
