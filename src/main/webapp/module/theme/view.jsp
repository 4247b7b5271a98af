<%@ include file="head.jspf" %>
<body><h3>view</h3><form>
<g:block name="person" recordId="7" width="60%" caption="Person" dataSource="<%= rs %>" theme="view" submit="Back">
<g:field property="name" caption="Name"/>
<g:field property="city" caption="City"/>
<g:hidden property="id"/>
</g:block>
</form></body></html>
