<%@ page contentType="text/html; charset=UTF-8" %>
<html><head><title>upload</title></head><body>
<form method="post" enctype="multipart/form-data" action="<%= request.getContextPath() %>/txn900401.do">
title <input name="input-data:title"> note <input name="input-data:note"> file <input type="file" name="file">
<input type="submit" value="upload"></form>
</body></html>
