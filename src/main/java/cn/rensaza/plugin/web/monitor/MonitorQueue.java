/*
 * Static hand-off point between request threads and the monitor thread: put wraps a typed message
 * in MonitorData and enqueues it, get removes the next one through take.
 */
package cn.rensaza.plugin.web.monitor;

import cn.rensaza.common.component.queue.LinkedQueue;

public class MonitorQueue {
	protected static org.apache.log4j.Logger	log		= cn.rensaza.common.component.logger.TxnLogger.getLogger(MonitorQueue.class.getName());
	private static LinkedQueue	          queue	= new LinkedQueue();

	public static void put(String msgType, Object message) {
		try{
			MonitorData data = new MonitorData(msgType,message);
			queue.put(data);
		}
		catch(Exception e){
			// Any failure while wrapping or enqueuing drops the message, and the caller never sees
			// it.
			return;
		}
	}

	public static MonitorData get() throws InterruptedException{
			return (MonitorData) queue.take();
	}
}
