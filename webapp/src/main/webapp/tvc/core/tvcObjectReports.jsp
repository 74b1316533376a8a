<%@ page contentType="text/html; charset=UTF-8" import="java.util.List" %><%@ taglib uri="urn:tvc:core" prefix="core" %>
<html><head><title>Reports</title>
<script type="text/javascript" src="<%= request.getContextPath() %>/tvc/core/scripts/tvcCommonScript.js"></script></head>
<body><core:categoryMenu/>
<h1>Reports</h1>
<table>
<% for (Object report : (List<?>) request.getAttribute("reports")) { pageContext.setAttribute("report", report); %>
<tr><td><core:writeReportProperty reportName="report" property="name"/></td>
<td><core:writeReportProperty reportName="report" property="type"/></td>
<td><core:writeReportProperty reportName="report" property="outputFormat"/></td>
<td><core:writeReportProperty reportName="report" property="description"/></td></tr>
<% } %>
</table>
</body></html>
