/*
 * Builds a record set with one row for each database connection, held by a thread that
 * ThreadMonitor tracks, whose status matches a fixed literal, then forwards to list-connection.jsp
 * to render it. The TxnContext goes into the request attribute "freeze-databus" before any rows
 * are added, so the page reads the same Recordset that is filled in below. All ages are measured
 * against one timestamp taken at the start.
 */
package cn.rensaza.plugin.web.monitor.servlet;

import cn.rensaza.common.component.concurrent.ConcurrentHashMap;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.trace.ConnectionRuntimeData;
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
 * Lists the open database connections of the monitored threads.
 */
public class ListConnection extends UserServlet {

	public String getActionName() {
		return "list-connection";
	}

	public boolean isPublic() {
        return true;
    }

	public TxnForward doService(HttpServletRequest request, HttpServletResponse response) throws TxnException {
		// One clock reading serves every row, so all "time" and "task-time" values share the same
		// reference point; for example, start 1000 and stopTime 4500 give a time of 3500.
		long stopTime = Calendar.getInstance().getTimeInMillis();
		//set up the returned record set
		TxnContext context = new TxnContext();
		request.setAttribute("freeze-databus", context);
		Recordset conns = new Recordset();
		context.setValue("connections", conns);
		//get the thread pool
		ConcurrentHashMap pool = ThreadMonitor.getInstance().getThreadPool();
		Iterator values = pool.values().iterator();
		int jj, size;
		while (values.hasNext()) {
			RuntimeData t = (RuntimeData) values.next();
			//database connections used by this thread
			size = t.getSize();
			ConnectionRuntimeData[] c = t.getConnections();
			RuntimeTaskData task = null;
			for (jj=0; jj<size; jj++) {
				// Connections whose status is not equal to this literal produce no row.
				if (c[jj].getStat().compareTo("\u8fde\u63a5") != 0) continue;
				DataBus data = new DataBus();
				// The row is added to the record set before it is filled, so setting values
				// afterwards still shows up in the result.
				conns.add(data);
				data.setValue("thread-id", t.getThreadId());
				data.setValue("action", t.getAction());
				data.setValue("txn-code", t.getTxnCode());
				data.setValue("txn-name", t.getTxnName());
				data.setValue("dbname", c[jj].getDbName());
				long st = c[jj].getStartTime();
				data.setValue("start", String.valueOf(st));
				data.setValue("time", String.valueOf(stopTime - st));
				//last task called
				task = c[jj].getLastTask();
				// Without a last task, the row keeps only the thread and connection fields.
				if (task != null) {
					st = task.getStartTaskTime();
					data.setValue("task-start", String.valueOf(st));
					data.setValue("task-time", String.valueOf(stopTime - st));
					// Task info is preferred, and the task name is the fallback when the info is
					// null.
					if (task.getTaskInfo() != null)
						data.setValue("task-info", task.getTaskInfo());
					else
						data.setValue("task-info", task.getTaskName());
				}
			}
		}
		return new TxnForward("/module/console/trace/list-connection.jsp", false);
	}

}
