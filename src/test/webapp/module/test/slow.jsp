<%@ page contentType="text/html; charset=UTF-8" import="cn.rensaza.common.dao.ds.ConnectFactory,cn.rensaza.common.web.proxy.TxnClient" %>
<%-- test page: runs one SQL on the default pool, keeps the connection open for parameter ms milliseconds --%>
<% String count = ConnectFactory.getInstance().getConnection("default").getStringValue("select count(*) from information_schema.tables");
   Thread.sleep(Long.parseLong(request.getParameter("ms")));
   TxnClient.getInstance().release(); %>tables: <%= count %>
