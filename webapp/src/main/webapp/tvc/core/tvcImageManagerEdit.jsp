<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib uri="urn:tvc:core" prefix="core" %>
<html><head><title>Images</title>
<link rel="stylesheet" type="text/css" href="${pageContext.request.contextPath}/tvc/core/imagemanager/styles/bootstrap/bootstrap.min.css"/>
<script type="text/javascript" src="${pageContext.request.contextPath}/tvc/core/scripts/jquery.js"></script>
<script type="text/javascript" src="${pageContext.request.contextPath}/tvc/core/imagemanager/scripts/bootstrap/bootstrap.min.js"></script>
<core:clientAPI service="imageManager"/>
<script type="text/javascript" src="${pageContext.request.contextPath}/tvc/core/imagemanager/scripts/tvcImageManagerEdit.js"></script>
</head>
<body><div id="message"></div><core:editPageImages/></body></html>
