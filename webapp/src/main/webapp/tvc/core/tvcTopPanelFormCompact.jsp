<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib uri="urn:tvc:core" prefix="core" %>
<html><head><title>Top Panel Form</title>
<%@ include file="tvcTopPanelFormHead.jspf" %>
<core:javaScript src="/tvc/core/toppanel/scripts/tvcCategoryTopPanel.js"/>
</head>
<body><core:errors id="msg"><pre class="error"><core:xmlEscape name="msg"/></pre></core:errors>
<span class="title"><core:topPanelFormTitleRender/></span>
<core:formRender/>
<core:topPanelFormActionRender/>
</body></html>
