<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib uri="urn:tvc:reportgenerator" prefix="rg" %><%--
  rgLazy: the report window. Its frame starts the report with rgInitReportDef for the ticket.
--%><rg:report id="report"/>
<html><head><title><rg:pageHeader name="report"/></title></head>
<frameset rows="100%,*">
  <frame name="rgContent" src="${pageContext.request.contextPath}/tvc-action/rgInitReportDef?ticket=<rg:ticketName/>">
</frameset>
</html>
