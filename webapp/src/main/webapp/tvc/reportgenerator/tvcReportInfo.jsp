<%@ page contentType="text/html; charset=UTF-8" import="java.util.List,com.lantato.tvc.core.util.StringUtils" %><%@ taglib uri="urn:tvc:reportgenerator" prefix="rg" %><%--
  rgInitReportDef / rgStartProcess (show-info): the report is delivered by its output handlers;
  their messages (tvc:reportgenerator:uimessages).
--%><rg:report id="report"/>
<html><head><title><rg:pageHeader name="report"/></title></head>
<body>
<h1><rg:pageHeader name="report"/></h1>
<ul id="rgMessages">
<% List<?> messages = (List<?>) request.getAttribute("tvc:reportgenerator:uimessages");
   if (messages != null) for (Object m : messages) { %><li><%= StringUtils.escapeXML(String.valueOf(m)) %></li>
<% } %></ul>
</body></html>
