<%@ page contentType="text/html; charset=UTF-8" import="cn.rensaza.common.context.*" %>
<% TxnContext data = (TxnContext) request.getAttribute("freeze-databus");
   Recordset list = data.get("param-list") == null ? new Recordset() : data.getRecordset("param-list"); %>
<html><head><title>parameters</title></head><body><table border="1"><tr><th>code</th><th>name</th></tr>
<% for (int i = 0; i < list.size(); i++) { %><tr><td><%= list.get(i).getValue("code") %></td><td><%= list.get(i).getValue("name") %></td></tr>
<% } %></table></body></html>
