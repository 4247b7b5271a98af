<%@ page contentType="text/html; charset=UTF-8" import="cn.rensaza.common.context.*" %>
<% TxnContext data = (TxnContext) request.getAttribute("freeze-databus"); %>
<html><head><title>create table</title></head><body>
<p>executed:</p><pre><%= data.getString("input-data:sql-data") %></pre>
<p><a href="<%= request.getContextPath() %>/txn900201.do">tables</a></p>
</body></html>
