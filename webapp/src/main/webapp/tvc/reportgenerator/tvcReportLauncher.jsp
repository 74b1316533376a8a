<%@ page contentType="text/html; charset=UTF-8" %><%--
  beginCreateReport (openPopup=true), rgTableBeanReport, rgTestReport, rgCreateMultipleReports: opens
  the report's frameset (url) in a window of windowWidth x windowHeight named windowId.
--%><% String ctx = request.getContextPath(); %>
<html><head><title>Report</title>
<script type="text/javascript" src="<%= ctx %>/tvc/reportgenerator/js/tvcReportGenerator.js"></script>
</head>
<body>
<script type="text/javascript">tvcReportGenerator.openWindow("${url}", ${windowWidth}, ${windowHeight}, "${windowId}");</script>
<p>The report <span id="ticket">${ticket}</span> opens in a window of its own.
If it does not, <a id="reportLink" href="${url}" target="${windowId}">open the report</a>.</p>
</body></html>
