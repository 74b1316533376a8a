<%@ page contentType="text/html; charset=UTF-8" import="com.lantato.tvc.core.gui.toppanel.TopPanel,com.lantato.tvc.core.gui.toppanel.Control" %><%@ taglib uri="urn:tvc:core" prefix="core" %><%@ taglib uri="urn:tvc:core" prefix="tabpage" %>
<html><head><title>Top Panel</title>
<tabpage:headerResources/>
</head>
<body><core:titleRender/>
<p><core:xmlEscape name="title" scope="request"/> <core:xmlEscape name="current" scope="request"/></p>
<tabpage:renderTabsFromMenu/>
<table><core:controlRender/></table>
<% for (Control c : TopPanel.lookup(request).getControls()) { %>
<a href="<core:xmlEscape value="<%= c.getHref() %>"/>"><core:xmlEscape value="<%= c.getLabel() %>"/></a>
<% } %>
</body></html>
