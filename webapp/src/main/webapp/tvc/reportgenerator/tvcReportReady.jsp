<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib uri="urn:tvc:reportgenerator" prefix="rg" %><%--
  rgOnCompletion (ready): the finished report (fileName, fileLength, format) and its link to rgDownload,
  or for a run of one report per object (compositeReport) to rgDownloadMultiple, the ZIP of the reports.
--%><rg:report id="report"/><% String download = request.getContextPath()
	+ (request.getAttribute("compositeReport") != null ? "/tvc-action/rgDownloadMultiple?ticket=" : "/tvc-action/rgDownload?ticket="); %>
<html><head><title><rg:pageHeader name="report"/></title></head>
<body>
<h1><rg:pageHeader name="report"/></h1>
<p>The report is ready.</p>
<table>
<tr><td>File</td><td id="rgFileName">${fileName}</td></tr>
<tr><td>Size</td><td id="rgFileLength"><rg:fileLength value="${fileLength}"/></td></tr>
<tr><td>Format</td><td id="rgFormat">${format}</td></tr>
</table>
<p><a id="rgDownload" href="<%= download %><rg:ticketName/>">Download</a></p>
<% if (request.getAttribute("openReportOnComplete") != null) { %>
<script type="text/javascript">window.location.href = document.getElementById("rgDownload").href;</script>
<% } %>
</body></html>
