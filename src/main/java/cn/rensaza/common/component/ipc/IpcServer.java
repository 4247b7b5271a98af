package cn.rensaza.common.component.ipc;

import cn.rensaza.common.component.exception.TxnException;

/**
 * 进程内的服务: 由IpcManager按名称启动，请求经IpcPort一次一个地交给doService.
 */
public abstract class IpcServer {

	/**
	 * 启动时调用一次
	 */
	protected abstract void init(Object parameter) throws TxnException;

	/**
	 * 停止时调用，释放资源
	 */
	protected abstract void finit();

	protected abstract Object doService(Object request) throws TxnException;

	synchronized Object service(Object request) throws TxnException {
		return doService(request);
	}
}
