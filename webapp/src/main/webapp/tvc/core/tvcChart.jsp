<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib uri="urn:tvc:core" prefix="core" %>
<html><head><title>Chart</title></head>
<body><core:writeChartImg chartKey="${chartDefKeyName}"/></body></html>
