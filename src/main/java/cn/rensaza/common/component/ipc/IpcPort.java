/*
 * Handle bound to one IpcServer. Each call goes through the server's synchronized service method,
 * which runs init before the first request.
 */
package cn.rensaza.common.component.ipc;

import cn.rensaza.common.component.exception.TxnException;

/**
 * 调用一个服务的端口.
 */
public class IpcPort {

	private IpcServer server;

	IpcPort(IpcServer server) {
		this.server = server;
	}

	/**
	 * 把请求交给服务处理，返回服务的结果
	 */
	public Object callService(Object request) throws TxnException {
		return server.service(request);
	}
}
