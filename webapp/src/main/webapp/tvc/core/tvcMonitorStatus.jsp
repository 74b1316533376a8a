<%@ page contentType="text/html; charset=UTF-8" import="com.lantato.tvc.core.TVCComponent,com.lantato.tvc.core.actions.admin.MonitorStatusAction,java.net.URL,java.util.List" %><%@ taglib uri="urn:tvc:core" prefix="core" %>
<html><head><title>Status</title>
<script type="text/javascript">function viewCache(id) { location.href = '?mode=cache&cache=' + id; }</script>
</head>
<body><h1>Status</h1>
<p><a href="?mode=components">components</a> <a href="?mode=logging">logging</a> <a href="?mode=enovia">enovia</a>
<a href="?mode=caches">caches</a> <a href="?mode=javasystem">javasystem</a> <a href="?mode=env">env</a>
<a href="?mode=classstatus">classstatus</a> <a href="?mode=filestatus">filestatus</a> <a href="?mode=resource">resource</a></p>
<% if (request.getAttribute("start") != null) { %>
<p>Started up: <core:xmlEscape name="startTime" scope="request"/></p>
<% } else if (request.getAttribute("components") != null) { %>
<table><% for (TVCComponent c : (TVCComponent[]) request.getAttribute("components")) { %>
<tr><td><a href="?mode=component&amp;component=<core:urlEncode value="<%= c.getName() %>"/>"><core:xmlEscape value="<%= c.getDisplayName() %>"/></a></td>
<td><core:xmlEscape value="<%= c.getVersionString() %>"/></td></tr><% } %>
</table>
<% } else if ("resource".equals(request.getParameter("mode"))) { %>
<form><input type="hidden" name="mode" value="resource"/><input type="text" name="resource" value="<core:xmlEscape name="resource" scope="request"/>"/><input type="submit"/></form>
<% if (request.getAttribute("resources") != null) { %><ul><% for (URL u : (List<URL>) request.getAttribute("resources")) { %>
<li><core:xmlEscape value="<%= u.toString() %>"/></li><% } %></ul><% } %>
<% } else { %>
<%= MonitorStatusAction.html(request) %>
<% } %>
</body></html>
