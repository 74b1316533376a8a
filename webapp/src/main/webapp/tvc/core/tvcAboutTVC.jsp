<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib uri="urn:tvc:core" prefix="core" %>
<html><head><title>About TVC</title></head>
<body><core:errors id="msg"><pre>${msg}</pre></core:errors></body></html>
