<%@ page contentType="text/html; charset=UTF-8" import="cn.rensaza.common.web.context.ControlData" %>
<% ControlData ctrl = ControlData.getControlData(request.getSession(false)); %>
<html><body>
<h3>page a</h3>
<p>menu: <%= ctrl.getCmdPath() %> (path <%= ctrl.getMenuPath() %>)</p>
</body></html>
