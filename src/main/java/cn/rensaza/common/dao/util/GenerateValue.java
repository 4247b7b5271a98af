/*
 * Calls a value-generating method on a subclass by name through reflection. The method must be
 * public, take exactly (TxnContext, DataBus, DaoTable, DaoColumn) and return a String. A failed
 * lookup becomes TxnDataException 103101, a failed call becomes 103102, and a TxnException thrown
 * inside the method passes out unchanged.
 */
package cn.rensaza.common.dao.util;

import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.dao.iface.DaoColumn;
import cn.rensaza.common.dao.iface.DaoTable;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 生成字段值的类的基类(表或连接池的value-class): 子类中的公共方法
 * String 方法名(TxnContext, DataBus, DaoTable, DaoColumn)按名称调用.
 */
public class GenerateValue {

	public String callMethod(String funcName, TxnContext request, DataBus inputData, DaoTable table, DaoColumn column) throws TxnException {
		Method method;
		try {
			// getMethod sees only public methods, inherited ones included, and needs an exact
			// parameter match, so a method with other parameter types is not found.
			method = getClass().getMethod(funcName, new Class[] { TxnContext.class, DataBus.class, DaoTable.class, DaoColumn.class });
		} catch (NoSuchMethodException e) {
			throw new TxnDataException("103101:类中没有找到该方法", "类[" + getClass().getName() + "]中没有方法[" + funcName + "]", e);
		}
		try {
			// The result is cast to String, so the called method must return a String or null.
			return (String) method.invoke(this, new Object[] { request, inputData, table, column });
		} catch (InvocationTargetException e) {
			// Unwrapping keeps the method's own error code instead of hiding it behind 103102.
			if (e.getCause() instanceof TxnException) {
				throw (TxnException) e.getCause();
			}
			throw new TxnDataException("103102:调用方法时错误", "调用方法[" + funcName + "]时错误", e.getCause());
		} catch (IllegalAccessException e) {
			throw new TxnDataException("103102:调用方法时错误", "调用方法[" + funcName + "]时错误", e);
		}
	}
}
