<%@ page contentType="text/html; charset=UTF-8" import="com.lantato.tvc.core.util.StringUtils" %><%@ taglib uri="urn:tvc:reportgenerator" prefix="rg" %><%--
  The pre-processing page of DefaultPreProcessor ("webform:NAME", reached from rgInitReportDef /
  rgStartProcess with the ticket): the report's choices (table columns in tvc:rg:tableColumns,
  sections, printers), submitted to rgStartProcess.
--%><rg:report id="report"/>
<html><head><title><rg:pageHeader name="report"/></title>
<rg:hasOutputHandler name="report" type="print"><rg:printerSelector disposition="head"/></rg:hasOutputHandler>
</head>
<body>
<h1><rg:pageHeader name="report"/></h1>
<h2 id="rgWebForm"><%= StringUtils.escapeXML(String.valueOf(request.getParameter("__webform__"))) %></h2>
<form id="rgPreProcess" method="post" action="<rg:preProcessPageSubmitAction/>"
  onsubmit="if (window.getSelectedPrinters) { var p = getSelectedPrinters(); if (p) this.elements['convProps.print.printers'].value = p.join(','); }">
<input type="hidden" name="ticket" value="<rg:ticketName/>">
<rg:hasTableColumns name="report"><h3>Columns</h3><rg:tableColumnChooser name="report"/></rg:hasTableColumns>
<rg:hasSection name="report"><h3>Sections</h3><rg:sectionsChooser name="report"/></rg:hasSection>
<rg:hasOutputHandler name="report" type="print"><h3>Printer</h3><rg:printerSelector disposition="content"/>
<input type="hidden" name="convProps.print.printers" value=""></rg:hasOutputHandler>
<input type="submit" value="Create report">
</form>
</body></html>
