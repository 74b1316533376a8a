<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib uri="urn:tvc:reportgenerator" prefix="rg" %><%@ taglib uri="urn:tvc:core" prefix="core" %><%--
  rgOnCompletion, rgDownload, rgDownloadMultiple (error-page): why the report failed (errorMessage,
  stackTrace, the ActionErrors).
--%>
<html><head><title>Report error</title></head>
<body>
<h1>The report failed</h1>
<ul id="rgErrors"><core:errors id="msg"><li>${msg}</li></core:errors></ul>
<p id="rgErrorMessage"><rg:preserveWhitespace name="errorMessage" scope="request"/></p>
<pre id="rgStackTrace"><rg:preserveWhitespace name="stackTrace" scope="request"/></pre>
</body></html>
