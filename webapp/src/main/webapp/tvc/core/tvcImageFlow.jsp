<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib uri="urn:tvc:core" prefix="core" %>
<html><head><title>Image Flow</title>
<core:renderResources/>
</head>
<body><core:render/></body></html>
