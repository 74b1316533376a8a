<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib uri="urn:tvc:core" prefix="core" %>
<html><head><title>Production Mode</title></head>
<body><h1>Production Mode</h1><core:errors id="msg"><pre><core:xmlEscape name="msg"/></pre></core:errors></body></html>
