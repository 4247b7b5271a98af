<%@ page contentType="text/html; charset=UTF-8" %>
<html><head><title>prompt</title></head><body>
<p>error <b><%= request.getAttribute("error-code") %></b>: <%= request.getAttribute("error-message") %></p>
<p><a href="<%= request.getContextPath() %>/login.jsp">sign in</a></p>
</body></html>
