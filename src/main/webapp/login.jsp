<%@ page contentType="text/html; charset=UTF-8" %>
<html><head><title>sign in</title></head><body>
<form method="post" action="<%= request.getContextPath() %>/freeze.main?txn-code=login">
<p>name <input name="name"></p>
<p>check code <input name="check-code" size="4">
<img src="<%= request.getContextPath() %>/freeze.main?txn-code=random" alt="check code"></p>
<p><input type="submit" value="sign in"></p>
</form>
</body></html>
