/*
 * Holds one monitor queue message with its type and content; only the content has a getter.
 */
package cn.rensaza.plugin.web.monitor;

/**
 * 监控队列中的一条消息: 消息类型(如flow)和内容.
 */
public class MonitorData {

	private String msgType;

	private Object message;

	public MonitorData(String msgType, Object message) {
		this.msgType = msgType;
		this.message = message;
	}

	public Object getMessage() {
		return message;
	}
}
