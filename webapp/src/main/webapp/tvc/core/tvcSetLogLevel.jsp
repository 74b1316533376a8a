<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib uri="urn:tvc:core" prefix="core" %>
<html><head><title>Log Level</title></head>
<body><h1>Log Level</h1><core:errors id="msg"><pre><core:xmlEscape name="msg"/></pre></core:errors></body></html>
