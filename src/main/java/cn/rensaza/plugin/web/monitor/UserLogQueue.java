/*
 * Holds one monitor slot: its owning session id, the entries delivered since the last fetch, and
 * delayTime counting them. A null sessionId marks the slot free. setSessionId and clear both reset
 * the list and count, and getQueue hands the list over so the next addQueue starts a fresh one.
 */
package cn.rensaza.plugin.web.monitor;

import java.io.Serializable;
import java.util.ArrayList;

public class UserLogQueue  implements Serializable  {
     private static final long serialVersionUID = 200511110101002012L;
     private int        delayTime   =0;
	
     private String     sessionId   =null;
	
     private ArrayList  queue       =null;
	
	public UserLogQueue(String sessionId) {
		this.delayTime   =0;
		this.sessionId   =sessionId;
		this.queue       =null;
	}
	
	public void clear(){
		this.delayTime   =0;
		this.sessionId   =null;
		this.queue       =null;
	}
	
	public int getDelayTime() {
		return delayTime;
	}
	public void setDelayTime(int delayTime) {
		this.delayTime = delayTime;
	}
	
	public String getSessionId() {
		return sessionId;
	}
	public void setSessionId( String sessionId) {
		this.sessionId = sessionId;
		this.queue     = null;
		this.delayTime = 0;
	}
	
	/**
	 * Returns null when nothing was added since the slot was claimed or last fetched.
	 */
	public ArrayList getQueue() {
		ArrayList q = this.queue;
		
		this.queue     = null;
		this.delayTime = 0;
      	return q;
	}
	
	public void addQueue( TraceLogData data ) {
		// Counts entries rather than elapsed time, so MonitorService's idle limit is measured in
		// messages.
		this.delayTime++;
		if(this.queue==null){
			this.queue=new ArrayList();
		}
		this.queue.add(data);
	}
}
