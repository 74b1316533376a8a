<%@ page contentType="text/html; charset=UTF-8" import="com.lantato.tvc.reportgenerator.util.Status" %><%@ taglib uri="urn:tvc:reportgenerator" prefix="rg" %><%@ taglib uri="urn:tvc:core" prefix="core" %><%--
  rgInitReportDef / rgStartProcess (poll-status): the report's name, format and status (pollData),
  polled from the rgPoller service until it is done, then rgOnCompletion.
--%><rg:report id="report"/><% String ctx = request.getContextPath(); %>
<html><head><title><rg:pageHeader name="report"/></title>
<script type="text/javascript" src="<%= ctx %>/tvc/core/scripts/jquery.js"></script>
<core:clientAPI service="rgPoller" json="true"/>
<script type="text/javascript" src="<%= ctx %>/tvc/reportgenerator/js/tvcReportGenerator.js"></script>
</head>
<body>
<h1><rg:pageHeader name="report"/></h1>
<table>
<tr><td>Report</td><td id="rgReportName">${reportName}</td></tr>
<tr><td>Format</td><td id="rgFormat">${format}</td></tr>
<tr><td>Status</td><td id="rgStatus" data-value="${pollData.status}"<%
	for (Status s : Status.values()) { %> data-label-<%= s.ordinal() %>="<%= s.getLabel(request.getLocale()) %>"<% } %>><%=
	Status.values()[((com.lantato.tvc.reportgenerator.util.beans.PollingData) request.getAttribute("pollData")).getStatus()].getLabel(request.getLocale()) %></td></tr>
<tr><td>Queue position</td><td id="rgQueuePosition">${pollData.queuePosition}</td></tr>
<tr><td>Time</td><td id="rgDuration">${pollData.duration}</td></tr>
</table>
<script type="text/javascript">tvcReportGenerator.poll("${ticket}", "<%= ctx %>/tvc-action/rgOnCompletion?ticket=${ticket}", 1000);</script>
</body></html>
