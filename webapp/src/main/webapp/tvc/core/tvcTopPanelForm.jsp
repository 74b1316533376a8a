<%@ page contentType="text/html; charset=UTF-8" import="com.lantato.tvc.core.gui.toppanel.form.*" %><%@ taglib uri="urn:tvc:core" prefix="core" %>
<html><head><title>Top Panel Form</title>
<core:javaScript src="/tvc/core/scripts/jquery.js"/>
<core:javaScript src="/tvc/core/scripts/tvcCommonScript.js"/>
<core:clientAPI service="topPanel,calendar" json="true"/>
<core:formResources/>
<% boolean dates = false; for (Section s : TopPanelForm.lookup(request).getSections()) for (Field f : s.getFields()) dates |= f.getValue() != null && f.getValue().isDateTime()
	|| String.valueOf(f.getColumn().getSettings().getSetting("Input Type")).startsWith("date"); if (dates) { %><core:calendarResources/><% } %>
<core:javaScript src="/tvc/core/toppanel/scripts/tvcTopPanelForm.js"/>
<script type="text/javascript">var tvc = window.tvc || (window.tvc = {}); tvc.toppanel = { navigate: function(url) { location.href = url; } };</script>
</head>
<body><core:errors id="msg"><pre class="error"><core:xmlEscape name="msg"/></pre></core:errors>
<core:formRender/>
<core:formActionsRender/>
</body></html>
