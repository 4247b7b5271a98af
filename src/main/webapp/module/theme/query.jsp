<%@ include file="head.jspf" %>
<body><h3>query</h3><form>
<g:block name="person" recordId="7" width="60%" caption="Person" dataSource="<%= rs %>" theme="query">
<g:field property="name" caption="Name"/>
<g:field property="city" caption="City"/>
<g:hidden property="id"/>
</g:block>
</form></body></html>
