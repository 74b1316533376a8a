<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib uri="urn:tvc:core" prefix="core" %>
<html><head><title>About TVC</title></head>
<body><h1>About TVC</h1><core:errors id="msg"><pre><core:xmlEscape name="msg"/></pre></core:errors></body></html>
