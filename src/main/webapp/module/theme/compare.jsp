<%@ include file="head.jspf" %>
<% DataBus changed = (DataBus) r.clone(); changed.setValue("city", "Shanghai"); rs.add(changed); %>
<body><h3>compare</h3><form>
<g:block name="person" recordId="7" width="60%" caption="Person" dataSource="<%= rs %>" theme="compare" submit="Confirm">
<g:field property="name" caption="Name"/>
<g:field property="city" caption="City"/>
<g:hidden property="id"/>
</g:block>
</form></body></html>
