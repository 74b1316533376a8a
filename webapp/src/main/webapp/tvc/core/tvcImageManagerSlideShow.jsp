<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib uri="urn:tvc:core" prefix="core" %>
<html><head><title>Slide Show</title>
<script type="text/javascript" src="${pageContext.request.contextPath}/tvc/core/scripts/jquery.js"></script>
<script type="text/javascript" src="${pageContext.request.contextPath}/tvc/core/imagemanager/scripts/galleria/galleria.min.js"></script>
</head>
<body><core:renderSlideshow/></body></html>
