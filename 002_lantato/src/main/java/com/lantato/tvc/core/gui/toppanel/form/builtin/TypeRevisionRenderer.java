/*
 * Draws the header field produced by TypeRevisionHandler: the object name, then a type icon with
 * the revision, then counters for pending issues, changes and routes. renderFieldValues drives the
 * output through renderName, renderTypeInfo and renderHeaderAlerts. renderHeaderAlerts calls the
 * three renderPending/renderInProcess methods, which build a list URL and pass it to renderCount.
 * Counter clicks call the JavaScript function showPendingItems, and the higher-revision icon calls
 * tvc.popup. createDropZone is separate: it writes an iframe pointing at an image upload action
 * for the form's object.
 */
package com.lantato.tvc.core.gui.toppanel.form.builtin;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.actions.AEFSmallIconAction;
import com.lantato.tvc.core.db.aef.AEFUnavailableException;
import com.lantato.tvc.core.db.aef.AEFUtils;
import com.lantato.tvc.core.db.aef.naming.SymbolicName;
import com.lantato.tvc.core.gui.resource.JavaScriptRef;
import com.lantato.tvc.core.gui.resource.Resource;
import com.lantato.tvc.core.gui.toppanel.form.render.DefaultFieldCellRenderer;
import com.lantato.tvc.core.gui.toppanel.form.render.FieldRenderContext;
import com.lantato.tvc.core.html.io.HtmlWriter;
import com.lantato.tvc.core.util.ActionUtils;
import com.lantato.tvc.core.util.MessageUtils;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.util.URLUtils;
import com.lantato.tvc.log4j.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class TypeRevisionRenderer extends DefaultFieldCellRenderer {

	/**
	 * Symbolic type names. renderCount passes them to AEFUtils.getSmallIconURL for the counter
	 * icons.
	 */
	private static final SymbolicName	ISSUE						= new SymbolicName("type_Issue", "Issue");
	private static final SymbolicName	ECR							= new SymbolicName("type_ECR", "ECR");
	private static final SymbolicName	ROUTE						= new SymbolicName("type_Route", "Route");

	/**
	 * Message keys turned into localized labels through MessageUtils.getMessage for the current
	 * request.
	 */
	private static final String			HIGHER_REVISION_KEY			= "tvc.core.categoryTopPanel.label.higherRevisionExists";

	private static final String			PENDING_ISSUES				= "tvc.core.categoryTopPanel.label.pendingIssues";
	private static final String			PENDING_CHANGES				= "tvc.core.categoryTopPanel.label.pendingChanges";
	private static final String			IN_PROCESS_ROUTES			= "tvc.core.categoryTopPanel.label.inProcessRoutes";

	private static final Logger			logger				= Logger.getLogger(TypeRevisionRenderer.class);
	private static final String			showIssues				= "ShowPendingIssues";
	private static final String			showChanges				= "ShowPendingChanges";
	private static final String			showRoutes				= "ShowInprocessRoutes";

	/**
	 * Shared by every call and filled once in the static block. getHeadResources copies it into a
	 * new list rather than returning it.
	 */
	private static final Collection<Resource> RESOURCES		= new ArrayList<Resource>();
	static {
		RESOURCES.add(new JavaScriptRef("/tvc/core/libs/uip/js/uip-loader.js"));
		RESOURCES.add(new JavaScriptRef("/tvc/core/scripts/tvcTabPage.js"));
	}

	/**
	 * Returns the parent's resources, skipping a null result, followed by the two scripts. The
	 * scripts come last, after anything the parent needs.
	 */
	@Override
	public List<Resource> getHeadResources(FieldRenderContext ctx) {
		List<Resource> resources = new ArrayList<Resource>();
		List<Resource> parentResources = super.getHeadResources(ctx);
		if (parentResources != null) {
			resources.addAll(parentResources);
		}

		resources.addAll(RESOURCES);
		return resources;
	}

	/**
	 * The field value must be a TypeRevisionCell, otherwise the cast fails. Everything is written
	 * inside one div. The name is skipped when it is blank.
	 */
	@Override
	public void renderFieldValues(FieldRenderContext ctx) {
		TypeRevisionHandler.TypeRevisionCell cell = (TypeRevisionHandler.TypeRevisionCell) ctx.getField().getValue();
		String name = cell.getObjectName();
		String type = cell.getObjectType();
		String revision = cell.getObjectRevision();
		String lastRevision = cell.getLastRevision();
		String lastRevisionId = cell.getLastRevisionId();
		int issueCount = cell.getIssueCount();
		String issue = cell.getIssue();
		int changeCount = cell.getChangeCount();
		String change = cell.getChange();
		int routeCount = cell.getRouteCount();
		String route = cell.getRoute();

		ctx
			.getHtmlWriter()
			.startElement("div")
			.addAttribute("class", "tvcHeaderContent title")
			.addAttribute("id", "tvcHeaderName");

		if (StringUtils.isNotBlank(name)) {
			renderName(ctx, name);
		}
		// Requiring a non-blank revision here also guarantees that revision.equals in
		// renderTypeInfo cannot be called on null.
		if (StringUtils.isNotBlank(type) && StringUtils.isNotBlank(revision)) {
			ctx.getHtmlWriter().startElement("span").addAttribute("class", "tvcExtendedHeader");
			renderTypeInfo(ctx, type, revision, lastRevision, lastRevisionId);
			renderHeaderAlerts(ctx, issueCount, issue, changeCount, change, routeCount, route);
			ctx.getHtmlWriter().endElement("span");
		}
		ctx.getHtmlWriter().endElement("div");
	}

	protected void renderName(FieldRenderContext ctx, String name) {
		ctx
			.getHtmlWriter()
			.startElement("span")
			.addAttribute("title", name)
			.addAttribute("class", "tvcExtendedHeader name")
			.addText(name)
			.endElement("span");
	}

	/**
	 * Writes the type icon and type text, then parentheses holding either the revision or a
	 * higher-revision launcher. The span opened after the img is closed at the end of this method.
	 */
	protected void renderTypeInfo(FieldRenderContext ctx, String type, String revision, String lastRevision,
			String lastRevisionId) {
		HttpServletRequest request = ctx.getRequest();
		String higherRevisionExists = MessageUtils.getMessage(request, HIGHER_REVISION_KEY);
		String iconURL = null;
		try {
			iconURL = AEFSmallIconAction.getAEFSmallIconURL(request, type);
		} catch (TVCException e) {
			e.printStackTrace();
		}
		ctx
			.getHtmlWriter()
			.startElement("img")
			.addAttribute("class", "tvcTypeIcon")
			.addAttribute("src", iconURL)
			.endElement("img")
			.startElement("span")
			.addText(type);

		ctx.getHtmlWriter().addText(" (");
		// When the object is the latest revision, the revision text is printed. Otherwise the
		// parentheses hold only an icon whose tooltip is the localized label, " : " and
		// lastRevision.
		if (revision.equals(lastRevision)) {
			ctx.getHtmlWriter().addText(revision);
		} else {
			String url = null;
			try {
				url = AEFUtils.getTreeURL(request, lastRevisionId);
			} catch (AEFUnavailableException e) {
				logger.error(e);
			}

			StringBuilder higherRevision = new StringBuilder();
			higherRevision.append(higherRevisionExists);
			higherRevision.append(" : ");
			higherRevision.append(lastRevision);
			// The URL is escaped for a JavaScript string and opened in an 800 by 600 popup. For
			// url X the handler reads javascript:tvc.popup('X',800,600,true);void(0);
			ctx
				.getHtmlWriter()
				.startElement("i")
				.addAttribute(
						"onClick",
						String.format("javascript:tvc.popup('%s',%d,%d,%b);void(0);",
								StringUtils.escapeJavaString(url), 800, 600, true)).addAttribute("title",
						higherRevision.toString()).addAttribute("class", "ti-c ti-launch-c higherRevision").endElement(
						"i");
		}
		ctx.getHtmlWriter().addText(")").endElement("span");
	}

	/**
	 * Reads the same settings TypeRevisionHandler used. A counter whose setting is off is not
	 * drawn, and its count would be 0 anyway.
	 */
	protected void renderHeaderAlerts(FieldRenderContext ctx, int issueCount, String issue, int changeCount,
			String change, int routeCount, String route) {
		boolean showRoutesIsTrue = Boolean.valueOf(ctx.getField().getColumn().getSettings().getSetting(
				"ShowInprocessRoutes"));
		boolean showChangesIsTrue = Boolean.valueOf(ctx.getField().getColumn().getSettings().getSetting(
				"ShowPendingChanges"));
		boolean showIssuesIsTrue = Boolean.valueOf(ctx.getField().getColumn().getSettings().getSetting(
				"ShowPendingIssues"));

		if (showIssuesIsTrue) {
			renderPendingIssues(ctx, issueCount, issue);
		}
		if (showChangesIsTrue) {
			renderPendingChanges(ctx, changeCount, change);
		}
		if (showRoutesIsTrue) {
			renderInProcessRoutes(ctx, routeCount, route);
		}
	}

	/**
	 * For two or more issues, the link is an emxTable.jsp list of active issues for the top
	 * panel's object. For one issue, renderCount replaces the empty URL with that issue's own
	 * page.
	 */
	protected void renderPendingIssues(FieldRenderContext ctx, int count, String objectId) {
		String url = "";
		if (count > 1) {
			StringBuilder sb = new StringBuilder(getTableURL(ctx));
			URLUtils.addParam(sb, "table", "IssueList");
			URLUtils.addParam(sb, "program", "emxCommonIssue:getActiveIssues");
			URLUtils.addParam(sb, "objectId", ctx.getTopPanel().getObjectId());
			url = sb.toString();
		}
		renderCount(ctx, count, objectId, PENDING_ISSUES, ISSUE.getSymbolicName(), url);
	}

	/**
	 * Same pattern as issues, but uses the indented table page with an engineering change list
	 * table, program and toolbar.
	 */
	protected void renderPendingChanges(FieldRenderContext ctx, int count, String objectId) {
		String url = "";
		if (count > 1) {
			StringBuilder sb = new StringBuilder(getIndentedTableURL(ctx));
			URLUtils.addParam(sb, "table", "APPDashboardEC");
			URLUtils.addParam(sb, "program", "emxCommonEngineeringChange:getObjectECList");
			URLUtils.addParam(sb, "toolbar", "APPObjectECListToolBar");
			URLUtils.addParam(sb, "objectId", ctx.getTopPanel().getObjectId());
			url = sb.toString();
		}
		renderCount(ctx, count, objectId, PENDING_CHANGES, ECR.getSymbolicName(), url);
	}

	/**
	 * The list URL is built from table, toolbar and program parameters only.
	 */
	protected void renderInProcessRoutes(FieldRenderContext ctx, int count, String objectId) {
		String url = "";
		if (count > 1) {
			StringBuilder sb = new StringBuilder(getIndentedTableURL(ctx));
			URLUtils.addParam(sb, "table", "APPRouteSummary");
			URLUtils.addParam(sb, "toolbar", "APPRouteSummaryToolBar");
			URLUtils.addParam(sb, "program", "emxRoute:getActiveRoutes");
			url = sb.toString();
		}
		renderCount(ctx, count, objectId, IN_PROCESS_ROUTES, ROUTE.getSymbolicName(), url);
	}

	/**
	 * Writes one counter: a link showing the count and the type icon, with the label as tooltip.
	 * The url argument is used as is unless count is 1.
	 */
	protected void renderCount(FieldRenderContext ctx, int count, String objectId, String key, String type, String url) {

		// A count of zero draws nothing, so disabled or empty categories leave no markup.
		if (count <= 0) {
			return;
		}

		String label = MessageUtils.getMessage(ctx.getRequest(), key);
		String iconURL = null;
		try {
			iconURL = AEFUtils.getSmallIconURL(ctx.getRequest(), type);
		} catch (AEFUnavailableException e) {
			logger.error(e);
		}

		// Passed to showPendingItems as its second argument, telling the script whether url points
		// at one object or a list.
		boolean single = false;

		// a single item links straight to its object page instead of a list
		if (count == 1) {
			try {
				url = AEFUtils.getTreeURL(ctx.getRequest(), objectId);
			} catch (AEFUnavailableException e) {
				logger.error(e.getMessage(), e);
			}
			single = true;
		}
		// For example, count 3 with list URL L writes the text 3 and an onclick of
		// javascript:showPendingItems('L', false). url is placed between the quotes without
		// escaping.
		ctx.getHtmlWriter().startElement("span").addAttribute("id", "tvcExtendedHeaderAlerts").addAttribute("class",
				"tvcExtendedHeader counter").startElement("a").addAttribute("title", label).addAttribute("onclick",
				"javascript:showPendingItems('" + url + "', " + single + ")").addText(Integer.toString(count))
			.startElement("img").addAttribute("src", iconURL).endElement("img").endElement("a").endElement("span");
	}

	/**
	 * Embeds the upload page for the form's object in an iframe inside a div and form. The frame's
	 * src comes from getOnClick.
	 */
	public void createDropZone(FieldRenderContext ctx) {
		String objectId = ctx.getForm().getObjectId();
		HtmlWriter writer = ctx.getHtmlWriter();
		writer.startElement("div");
		writer.addAttribute("id", "tvcExtendedHeaderImage");
		writer.addAttribute("class", "tvcHeaderImage");
		writer.startElement("form");
		writer.startElement("iframe");
		writer.addAttribute("frameborder", "1");
		writer.addAttribute("seamless", "seamless");
		writer.addAttribute("scrolling", "no");
		writer.addAttribute("frameborder", "0");
		writer.addAttribute("id", "eventinfo");
		writer.addAttribute("src", getOnClick(ctx, objectId));
		writer.endElement("iframe");
		writer.endElement("form");
		writer.endElement("div");
	}

	/**
	 * Builds the imageManagerUpload action URL for this request and appends objectId as a
	 * parameter.
	 */
	private String getOnClick(FieldRenderContext ctx, String objectId) {
		StringBuilder href = new StringBuilder();
		href.append(ActionUtils.getActionURL(ctx.getRequest(), "/imageManagerUpload"));
		URLUtils.addParam(href, "objectId", objectId);
		return href.toString();
	}

	/**
	 * Falls back to "../common" when the common URL cannot be obtained. With the fallback, the
	 * result is "../common/emxTable.jsp".
	 */
	private String getTableURL(FieldRenderContext ctx) {

		String tableURL = "../common";
		try {
			tableURL = AEFUtils.getCommonURL(ctx.getRequest());
		} catch (AEFUnavailableException e) {
			logger.error(e.getMessage(), e);
		}
		tableURL += "/emxTable.jsp";
		return tableURL;
	}

	/**
	 * Same as getTableURL but ends in "/emxIndentedTable.jsp", for example
	 * "../common/emxIndentedTable.jsp" on the fallback path.
	 */
	private String getIndentedTableURL(FieldRenderContext ctx) {
		String tableURL = "../common";
		try {
			tableURL = AEFUtils.getCommonURL(ctx.getRequest());
		} catch (AEFUnavailableException e) {
			logger.error(e.getMessage(), e);
		}
		tableURL += "/emxIndentedTable.jsp";
		return tableURL;
	}
}
