<%@ page contentType="text/html; charset=UTF-8" import="com.lantato.tvc.structurebrowser.card.list.*,com.lantato.tvc.structurebrowser.card.TextStyle,com.lantato.tvc.core.html.io.HtmlWriter,com.lantato.tvc.core.html.io.HtmlWriterFactory" %><%!
	static String esc(String s) { return com.lantato.tvc.core.util.StringUtils.escapeXML(s == null ? "" : s); }
%><%--
  rgGetReports (view): the reports for an object, as the ListPage the action leaves in the request.
--%><% ListPage list = (ListPage) request.getAttribute(ListPage.class.getName()); %>
<html><head><title><%= esc(list.getTitle()) %></title>
<% HtmlWriter w = HtmlWriterFactory.newWriter(out); list.getResources().include(request, w); w.finish(); %>
</head>
<body>
<h1><%= esc(list.getTitle()) %></h1>
<% if (list.getItems().isEmpty()) { %><p id="rgEmpty"><%= esc(list.getEmptyMessage()) %></p><% } %>
<table id="rgReports">
<% for (Item item : list.getItems()) { %><tr>
<td><img src="<%= esc(item.getIconSrc()) %>" border="0"></td>
<td><% for (ItemRow row : item.getRows()) { %><div><%= row.getStyle() == TextStyle.BOLD_UNDERLINE ? "<b><u>" + esc(row.getText()) + "</u></b>" : esc(row.getText()) %></div><% } %></td>
<td><% for (ItemAction a : item.getActions()) { %><a href="javascript:<%= esc(a.getJavascript()) %>" title="<%= esc(a.getIconTitle()) %>"><img src="<%= esc(a.getIconSrc()) %>" border="0" alt="<%= esc(a.getIconTitle()) %>"></a><% } %></td>
</tr>
<% } %></table>
</body></html>
