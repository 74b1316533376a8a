<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib uri="urn:tvc:core" prefix="core" %>
<html><head><title>Error</title></head>
<body><h1>Error</h1>
<core:errors id="msg"><pre class="error"><core:xmlEscape name="msg"/></pre></core:errors>
<% if (request.getAttribute("errorMessage") != null) { %><pre class="error"><core:xmlEscape name="errorMessage" scope="request"/></pre><% } %>
</body></html>
