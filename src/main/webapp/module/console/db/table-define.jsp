<%@ page contentType="text/html; charset=UTF-8" import="cn.rensaza.common.context.*" %>
<% TxnContext data = (TxnContext) request.getAttribute("freeze-databus");
   DataBus table = data.getRecord("table"); String ds = data.getString("input-data:ds-name"); %>
<html><head><title>table</title></head><body>
<p>table <b><%= table.getValue("table-name") %></b>, rows <%= table.getValue("rows") %>,
primary key <%= table.getValue("primary-name") %> (<%= table.getValue("primary-column") %>)</p>
<table border="1"><tr><th>column</th><th>type</th><th>size</th><th>fraction</th><th>not null</th><th>key</th></tr>
<% Recordset list = data.get("column") == null ? new Recordset() : data.getRecordset("column");
   for (int i = 0; i < list.size(); i++) { DataBus c = list.get(i); %>
<tr><td><%= c.getValue("name") %></td><td><%= c.getValue("type") %></td><td><%= c.getValue("size") %></td>
<td><%= c.getValue("fraction") %></td><td><%= c.getValue("not-null") %></td><td><%= c.getValue("primary-key") %></td></tr>
<% } %></table>
<table border="1"><tr><th>index</th><th>type</th><th>unique</th><th>columns</th></tr>
<% list = data.get("index") == null ? new Recordset() : data.getRecordset("index");
   for (int i = 0; i < list.size(); i++) { DataBus x = list.get(i); %>
<tr><td><%= x.getValue("name") %></td><td><%= x.getValue("type") %></td><td><%= x.getValue("unique") %></td><td><%= x.getValue("column") %></td></tr>
<% } %></table>
<% String[][] forms = { { "900204", "add column" }, { "900205", "change column" } };
   for (int i = 0; i < forms.length; i++) { %>
<form method="post" action="<%= request.getContextPath() %>/txn<%= forms[i][0] %>.do">
<input type="hidden" name="input-data:ds-name" value="<%= ds %>"><input type="hidden" name="input-data:table-name" value="<%= table.getValue("table-name") %>">
name <input name="input-data:name"> type <input name="input-data:type" value="varchar"> size <input name="input-data:size">
fraction <input name="input-data:fraction"> not null <input name="input-data:not-null" value="false">
<input type="submit" value="<%= forms[i][1] %>"></form>
<% } %>
</body></html>
