/*
 * For an action whose log flag is set, builds a TraceLogData entry from ThreadMonitor's
 * RuntimeData (user, start time, error), the flow number and a stop time taken now. It then pushes
 * the entry onto MonitorQueue as type "flow" for the monitor thread.
 */
package cn.rensaza.plugin.web.monitor;

import cn.rensaza.common.component.thread.ThreadValue;
import cn.rensaza.common.component.trace.RuntimeData;
import cn.rensaza.common.component.trace.ThreadMonitor;
import cn.rensaza.common.component.xml.XmlUtil;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.web.config.ActionDefine;
import cn.rensaza.common.web.console.trace.TraceLogQueue;

import java.util.Calendar;

import javax.servlet.http.HttpServletRequest;

public class SystemLogQueue extends TraceLogQueue{

	protected void addTraceLogData(ActionDefine actionDefine, HttpServletRequest request){
		if (!actionDefine.getLogFlag())
			return;
		
		RuntimeData data=ThreadMonitor.getData();
		// Without runtime data there is nothing to record, so no entry is produced.
		if(data==null) {
			return;
		}
		
		TraceLogData traceData = new TraceLogData();
		traceData.setUserName(data.getUserName());
		traceData.setFlowNo(ThreadValue.getFlowNo());
		traceData.setAction(actionDefine);
		long stopTime=Calendar.getInstance().getTimeInMillis();
		traceData.setStartTime(data.getStartTime());
		traceData.setStopTime(stopTime);
		String errDesc=data.getErrDesc();
		// Only non-empty descriptions go through XmlUtil.filter; null or empty ones are stored
		// unchanged.
		if(errDesc!=null&&errDesc.length()!=0){
			errDesc=XmlUtil.filter(errDesc);
		}
		traceData.setErrCode(data.getErrCode());
		traceData.setErrDesc(errDesc);
		
		// getAttribute yields null when "freeze-databus" is absent. setMonitorData ignores both
		// arguments.
		TxnContext context=(TxnContext)request.getAttribute("freeze-databus");
		traceData.setMonitorData(context,request);

		MonitorQueue.put("flow",traceData);
	}
}
