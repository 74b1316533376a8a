<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib uri="urn:tvc:core" prefix="core" %>
<html><head><title>Annotation</title></head>
<body><core:viewAnnotation/></body></html>
