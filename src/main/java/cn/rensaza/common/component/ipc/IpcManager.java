/*
 * Keeps one in-process service per name and hands out ports to it. startServer builds the service,
 * gives it its parameter and swaps it into the map under the instance lock, then stops any service
 * it replaced. getPort takes the same lock and wraps the current service in a new IpcPort.
 */
package cn.rensaza.common.component.ipc;

import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;

import java.util.HashMap;

/**
 * 进程内服务的管理: 每个名称一个服务.
 */
public class IpcManager {

	private static final IpcManager instance = new IpcManager();

	/** 服务名称 -> IpcServer */
	private HashMap servers = new HashMap();

	public static IpcManager getInstance() {
		return instance;
	}

	/**
	 * 登记服务name: 创建serverClass的实例，第一个请求到来时用parameter初始化(服务的资源这时才使用)，替换同名的服务
	 */
	public static void startServer(String name, Class serverClass, Object parameter) throws TxnException {
		IpcServer server;
		try {
			server = (IpcServer) serverClass.newInstance();
		} catch (Exception e) {
			throw new TxnDataException("103100:装载类时错误", "不能创建服务[" + serverClass.getName() + "]", e);
		}
		server.setParameter(parameter);
		IpcServer old;
		synchronized (instance) {
			old = (IpcServer) instance.servers.put(name, server);
		}
		// Stopping runs outside the lock, so a slow finit does not hold up getPort. Ports made
		// earlier still point at the replaced service.
		if (old != null) {
			old.stop();
		}
	}

	public synchronized IpcPort getPort(String name) throws TxnException {
		IpcServer server = (IpcServer) servers.get(name);
		if (server == null) {
			throw new TxnDataException("101008:服务不存在", "服务[" + name + "]没有启动");
		}
		return new IpcPort(server);
	}
}
