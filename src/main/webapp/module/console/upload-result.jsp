<%@ page contentType="text/html; charset=UTF-8" import="cn.rensaza.common.context.*" %>
<% TxnContext data = (TxnContext) request.getAttribute("freeze-databus");
   Recordset files = data.getConttrolData().getUploadFiles(); %>
<html><head><title>uploaded</title></head><body>
<p>input: <%= data.getRecord("input-data") %></p>
<table border="1"><tr><th>field</th><th>file</th><th>saved as</th></tr>
<% for (int i = 0; i < files.size(); i++) { DataBus f = files.get(i); %>
<tr><td><%= f.getValue("field-name") %></td><td><%= f.getValue("file-name") %></td><td><%= f.getValue("full-name") %></td></tr>
<% } %></table></body></html>
