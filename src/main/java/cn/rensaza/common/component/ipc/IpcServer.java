/*
 * Lifecycle base for in-process services, tracked by the started flag that service and stop both
 * change under the object lock.
 */
package cn.rensaza.common.component.ipc;

import cn.rensaza.common.component.exception.TxnException;

/**
 * 进程内的服务: 由IpcManager按名称登记，第一个请求到来时用登记的参数初始化，请求经IpcPort一次一个地交给doService.
 */
public abstract class IpcServer {

	private Object parameter = null;

	private boolean started = false;

	/**
	 * 第一个请求之前调用一次
	 */
	protected abstract void init(Object parameter) throws TxnException;

	/**
	 * 停止时调用，释放资源
	 */
	protected abstract void finit();

	protected abstract Object doService(Object request) throws TxnException;

	void setParameter(Object parameter) {
		this.parameter = parameter;
	}

	synchronized Object service(Object request) throws TxnException {
		// started is set only after init returns, so if init throws, the next request tries init
		// again. After stop cleared the flag, a later request initialises the service anew.
		if (!started) {
			init(parameter);
			started = true;
		}
		return doService(request);
	}

	synchronized void stop() {
		if (started) {
			finit();
			started = false;
		}
	}
}
