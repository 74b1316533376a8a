<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib uri="urn:tvc:core" prefix="core" %>
<html><head><title>Annotate</title>
<script type="text/javascript" src="${pageContext.request.contextPath}/tvc/core/scripts/jquery.js"></script>
</head>
<body><core:annotate/>
<img src="<core:xmlEscape name="imageUrl" scope="request"/>"/>
</body></html>
