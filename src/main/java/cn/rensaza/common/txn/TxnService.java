/*
 * Base for transaction services. execute sets the input and output node names, runs the subclass's
 * prepare, then calls the named public method taking one TxnContext through reflection. The static
 * call also serves objects that are not TxnService. It maps a missing method to TxnDataException
 * 103101 and a failed call to 103102, and passes a TxnException thrown by the method through
 * unchanged.
 */
package cn.rensaza.common.txn;

import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.context.TxnContext;

import java.lang.reflect.InvocationTargetException;

import org.apache.log4j.Logger;

/**
 * 交易服务的基类: 公共方法 void 方法名(TxnContext) 是交易，inputNode和outputNode是交易的输入和输出节点.
 */
public abstract class TxnService {

	protected Logger log = TxnLogger.getLogger(getClass().getName());

	protected String inputNode = "input-data";

	protected String outputNode = "output-data";

	/**
	 * 每个交易方法执行前调用
	 */
	protected abstract void prepare(TxnContext context) throws TxnException;

	/**
	 * 执行交易方法: 设置输入和输出节点(null时用缺省的)，调用prepare，再调用方法method(TxnContext)
	 */
	public void execute(String method, TxnContext context, String input, String output) throws TxnException {
		// A null argument keeps the field's current value. The fields live on the instance, so
		// after a call with a non-null name, a later null reuses that name rather than the
		// default.
		inputNode = input == null ? inputNode : input;
		outputNode = output == null ? outputNode : output;
		// prepare runs before the method, so it sees the node names already set for this call.
		prepare(context);
		call(this, method, context);
	}

	/**
	 * 调用对象target的公共方法method(TxnContext)，返回方法的结果
	 */
	public static Object call(Object target, String method, TxnContext context) throws TxnException {
		try {
			// A void method gives null here; TxnServlet uses the result only when it is a
			// Recordset.
			return target.getClass().getMethod(method, new Class[] { TxnContext.class }).invoke(target, new Object[] { context });
		} catch (NoSuchMethodException e) {
			throw new TxnDataException("103101:类中没有找到该方法", "类[" + target.getClass().getName() + "]中没有方法[" + method + "]", e);
		} catch (InvocationTargetException e) {
			if (e.getCause() instanceof TxnException) {
				throw (TxnException) e.getCause();
			}
			throw new TxnDataException("103102:调用方法时错误", "调用方法[" + method + "]时错误", e.getCause());
		} catch (IllegalAccessException e) {
			throw new TxnDataException("103102:调用方法时错误", "调用方法[" + method + "]时错误", e);
		}
	}
}
