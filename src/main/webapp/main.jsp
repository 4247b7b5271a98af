<%@ page contentType="text/html; charset=UTF-8" import="cn.rensaza.common.web.util.RequestUtil" %>
<% if (new RequestUtil(request).getUserContext() == null) {
	response.sendRedirect(request.getContextPath() + "/login.jsp");
	return;
} %>
<html><head><title>main</title>
<script>
var welcomePage = '<%= request.getContextPath() %>/main.jsp';
var menu = { menuIcons: {}, lists: {},
	addItem: function(parent, name, url, target, tooltip, icon, openicon, id) {
		var item = document.createElement('li');
		var link = document.createElement(url ? 'a' : 'span');
		link.textContent = name;
		if (url) {
			link.href = url.replace('$(DOMAIN)', '').replace(/^\//, '<%= request.getContextPath() %>/');
			if (target) link.target = target;
		}
		item.appendChild(link);
		var list = this.lists[parent] || document.getElementById('menu');
		list.appendChild(item);
		this.lists[id] = item.appendChild(document.createElement('ul'));
	}
};
</script>
<jsp:include page="/freeze.main?txn-code=menu" flush="true"/>
</head><body>
<p><%= new RequestUtil(request).getUserContext().getUserName() %> |
<a href="<%= request.getContextPath() %>/freeze.main?txn-code=logout">sign out</a></p>
<ul id="menu"></ul>
<script>_createMenuDefine(menu);</script>
</body></html>
