<%@ page contentType="text/html; charset=UTF-8" import="com.lantato.tvc.core.gui.toppanel.TopPanel" %><%@ taglib uri="urn:tvc:core" prefix="core" %><%@ taglib uri="urn:tvc:core" prefix="tabpage" %>
<% boolean expanded = TopPanel.lookup(request).isExpanded(); %>
<html><head><title>Top Panel</title>
<tabpage:headerResources/>
<core:clientAPI service="topPanel"/><core:clientAPI service="tidy"/>
<core:categoryTopPanelResources/><link rel="stylesheet" type="text/css" href="${pageContext.request.contextPath}/tvc/core/styles/uip-icons.css"/>
</head>
<body><core:titleRender/>
<p><core:xmlEscape name="title" scope="request"/> <core:xmlEscape name="current" scope="request"/></p>
<tabpage:renderTabsFromMenu disposition="menubar"/>
<tabpage:renderTabsFromMenu/>
<table><core:maximizeToggleRender isMaximized="<%= expanded %>"/><core:controlRender/></table>
<% if (expanded) { %><iframe id="topPanelView" name="topPanelView" src="<%= request.getContextPath() %>/tvc/core/tvcBlank.jsp" width="100%" height="200" frameborder="0"></iframe><% } %>
</body></html>
