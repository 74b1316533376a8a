<%@ page contentType="text/html; charset=UTF-8" import="com.lantato.tvc.reportgenerator.ReportDef" %><%@ taglib uri="urn:tvc:reportgenerator" prefix="rg" %><%@ taglib uri="urn:tvc:core" prefix="core" %><%!
	static String js(Object s) { return s == null ? "null" : "'" + com.lantato.tvc.core.util.StringUtils.escapeXML(s.toString().replace("\\", "\\\\").replace("'", "\\'")) + "'"; }
%><%--
  rgShowReports, rgShowGlobalReports (dialog): the report definitions to choose from, each started
  on objectId (and parentObjectId) with createReport, below the object's categoryMenu.
--%><% String ctx = request.getContextPath(); ReportDef[] defs = (ReportDef[]) request.getAttribute("definitions"); %>
<html><head><title>Reports</title>
<script type="text/javascript" src="<%= ctx %>/tvc/reportgenerator/js/tvcReportGenerator.js"></script>
</head>
<body><core:categoryMenu/>
<h1>Reports</h1>
<% if (defs == null || defs.length == 0) { %><p id="rgEmpty">No reports are available.</p><% } %>
<table id="rgReports">
<% if (defs != null) for (ReportDef def : defs) { pageContext.setAttribute("def", def); %><tr>
<td><rg:reportDefImg name="def"/></td>
<td><a href="javascript:createReport(<%= js(def.getName()) %>,<%= js(request.getAttribute("objectId")) %>,<%= js(request.getAttribute("parentObjectId")) %>)"><rg:reportDefProperty name="def" property="displayName"/></a>
 (<rg:reportDefProperty name="def" property="displayedOutputFormat"/>)</td>
<td><rg:reportDefProperty name="def" property="description"/></td>
</tr>
<% } %></table>
</body></html>
