<%@ include file="head.jspf" %>
<body><h3>update</h3><form>
<g:block name="person" recordId="7" width="60%" caption="Person" dataSource="<%= rs %>" theme="update" submit="Save" reset="Undo">
<g:field property="name" caption="Name"/>
<g:field property="city" caption="City"/>
<g:hidden property="id"/>
</g:block>
</form></body></html>
