<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib uri="urn:tvc:core" prefix="core" %>
<html><head><title>Annotate</title>
<link rel="stylesheet" type="text/css" href="${pageContext.request.contextPath}/tvc/core/imagemanager/styles/bootstrap/bootstrap.min.css"/>
<script type="text/javascript" src="${pageContext.request.contextPath}/tvc/core/scripts/jquery.js"></script>
<core:clientAPI service="imageAnnotation"/>
<script type="text/javascript" src="${pageContext.request.contextPath}/tvc/core/imagemanager/scripts/tvcImageManagerAnnotate.js"></script>
</head>
<body><core:annotate/>
<div id="message"></div>
<div style="position:relative;display:inline-block"><img id="annotationImage" src="<core:xmlEscape name="imageUrl" scope="request"/>"/></div>
</body></html>
