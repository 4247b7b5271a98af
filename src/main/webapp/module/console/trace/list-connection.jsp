<%@ page contentType="text/html; charset=UTF-8" import="cn.rensaza.common.context.*" %>
<%@ include file="trace.jspf" %>
<% Recordset list = ((TxnContext) request.getAttribute("freeze-databus")).getRecordset("connections"); %>
<html><head><title>connections</title></head><body><table border="1">
<tr><th>database</th><th>thread</th><th>action</th><th>txn-code</th><th>txn-name</th><th>time(ms)</th><th>task time(ms)</th><th>last task</th></tr>
<% for (int i = 0; i < list.size(); i++) { DataBus t = list.get(i); %><tr><td><%= v(t, "dbname") %></td><td><%= v(t, "thread-id") %></td><td><%= v(t, "action") %></td>
<td><%= v(t, "txn-code") %></td><td><%= v(t, "txn-name") %></td><td><%= v(t, "time") %></td><td><%= v(t, "task-time") %></td><td><%= v(t, "task-info") %></td></tr>
<% } %></table></body></html>
