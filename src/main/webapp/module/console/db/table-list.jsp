<%@ page contentType="text/html; charset=UTF-8" import="cn.rensaza.common.context.*" %>
<% TxnContext data = (TxnContext) request.getAttribute("freeze-databus");
   Recordset tables = data.getRecordset("table-list"); %>
<html><head><title>tables</title></head><body>
<table border="1"><tr><th>pool</th><th>table</th></tr>
<% for (int i = 0; i < tables.size(); i++) { DataBus t = tables.get(i); String ds = t.getValue("ds-name"); %>
<tr><td><%= ds == null ? "" : ds %></td><td><% if (ds == null || t.getValue("table-name").startsWith("创建")) { %><%= t.getValue("table-name") %><% } else { %>
<a href="txn900203.do?input-data:ds-name=<%= ds %>&input-data:table-name=<%= t.getValue("table-name") %>"><%= t.getValue("table-name") %></a><% } %></td></tr>
<% } %></table>
<form method="post" action="<%= request.getContextPath() %>/txn900202.do">
pool <input name="input-data:ds-name" value="default"><br>
<textarea name="input-data:sql-data" rows="6" cols="60">create table t_demo(id int primary key, name varchar(20))</textarea><br>
<input type="submit" value="create table"></form>
</body></html>
