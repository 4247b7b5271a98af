/*
 * Builds one row for each thread tracked by ThreadMonitor, with its action, transaction and
 * running time, adds details of the thread's last task when there is one, and forwards to
 * list-thread.jsp. The TxnContext holding the "threads" Recordset is placed in the request
 * attribute "freeze-databus" first, so the page reads the rows filled in afterwards.
 */
package cn.rensaza.plugin.web.monitor.servlet;

import cn.rensaza.common.component.concurrent.ConcurrentHashMap;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.trace.RuntimeData;
import cn.rensaza.common.component.trace.RuntimeTaskData;
import cn.rensaza.common.component.trace.ThreadMonitor;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.Recordset;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.web.channel.UserServlet;
import cn.rensaza.common.web.util.TxnForward;

import java.util.Calendar;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Lists the monitored threads and their last task.
 */
public class ListThread extends UserServlet {

	public String getActionName() {
		return "list-thread";
	}

	public boolean isPublic() {
        return true;
    }

	public TxnForward doService(HttpServletRequest request, HttpServletResponse response) throws TxnException {
		// Captured once so every row's elapsed time uses the same reference; for example, start
		// 2000 and stopTime 9000 give a time of 7000.
		long stopTime = Calendar.getInstance().getTimeInMillis();
		//set up the returned record set
		TxnContext context = new TxnContext();
		request.setAttribute("freeze-databus", context);
		Recordset threads = new Recordset();
		context.setValue("threads", threads);
		//get the thread pool
		ConcurrentHashMap pool = ThreadMonitor.getInstance().getThreadPool();
		Iterator values = pool.values().iterator();
		while (values.hasNext()) {
			DataBus data = new DataBus();
			// The row is added before it is filled, so a thread with no last task still appears,
			// just without the task columns.
			threads.add(data);
			RuntimeData t = (RuntimeData) values.next();
			data.setValue("thread-id", t.getThreadId());
			data.setValue("action", t.getAction());
			data.setValue("txn-code", t.getTxnCode());
			data.setValue("txn-name", t.getTxnName());
			long st = t.getStartTime();
			data.setValue("start", String.valueOf(st));
			data.setValue("time", String.valueOf(stopTime - st));
			//last task called
			RuntimeTaskData task = t.getLastTask();
			if (task == null) continue;
			st = task.getStartTaskTime();
			data.setValue("task-start", String.valueOf(st));
			data.setValue("task-time", String.valueOf(stopTime - st));
			// The label takes the form "[resource] name ==> info", and the bracketed resource and
			// the info part are each left out when null; for example, name "load" with no resource
			// and info "x" gives "load ==> x".
			StringBuffer s = new StringBuffer(128);
			if (task.getResourceName() != null) {
				s.append("[");
				s.append(task.getResourceName());
				s.append("] ");
			}
			s.append(task.getTaskName());
			if (task.getTaskInfo() != null) {
				s.append(" ==> ");
				s.append(task.getTaskInfo());
			}
			data.setValue("task-info", s.toString());
		}
		return new TxnForward("/module/console/trace/list-thread.jsp", false);
	}

}
