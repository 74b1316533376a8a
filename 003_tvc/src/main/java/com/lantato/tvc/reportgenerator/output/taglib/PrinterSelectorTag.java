/*
 * Renders a JSP tag whose disposition attribute picks what it writes: "head" writes the jQuery and
 * dynatree resources, a getSelectedPrinters() script function and the tree setup built from the
 * print configuration's root group, while "content" writes only the empty div the tree attaches
 * to. The page needs the tag once with each disposition, both with the same tree id, so that the
 * head script finds the div. A blank id falls back to "printerTree" in both modes, so two tags
 * that leave the id unset still match.
 */
package com.lantato.tvc.reportgenerator.output.taglib;

import com.lantato.tvc.core.gui.resource.JavaScriptRef;
import com.lantato.tvc.core.gui.resource.Resource;
import com.lantato.tvc.core.gui.resource.ThemeArtifact;
import com.lantato.tvc.core.html.io.HtmlWriter;
import com.lantato.tvc.core.html.io.HtmlWriterFactory;
import com.lantato.tvc.core.util.MessageUtils;
import com.lantato.tvc.core.util.RequestUtils;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.util.json.JSON;
import com.lantato.tvc.log4j.Logger;
import com.lantato.tvc.reportgenerator.output.cfg.print.Group;
import com.lantato.tvc.reportgenerator.output.cfg.print.PrintOutputHandlerConfiguration;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.Tag;
import javax.servlet.jsp.tagext.TagSupport;

public class PrinterSelectorTag extends TagSupport {

	/** Serial */
	private static final long serialVersionUID = 1L;

	/** The logger */
	private static final Logger logger = Logger
			.getLogger(PrinterSelectorTag.class);

	/** The resources */
	private static final Resource[] RESOURCES = new Resource[] {

			/** Styles */
			new ThemeArtifact("tvc-jquery-dynatree"),

			/** Core */
			new JavaScriptRef("/tvc/core/scripts/jquery.js"),
			new JavaScriptRef("/tvc/core/scripts/jquery-ui.js"),
			new JavaScriptRef("/tvc/core/scripts/jquery-cookie.js"),

			/** Plugins */
			new JavaScriptRef("/tvc/core/scripts/jquery-dynatree.js") };

	/**
	 * Matched without regard to case against "head" and "content"; null, blank or any other value
	 * makes the tag write nothing and skip its body.
	 */
	private String disposition;
	private String treeId;
	/**
	 * Compared case-sensitively: "single" gives dynatree select mode 1 and "multiple" gives 2, and
	 * anything else, including null or "Multiple", gives 1.
	 */
	private String selectMode;

	/**
	 * Gets the Id for the dynatree
	 * 
	 * @return The Id
	 */
	public String getTreeId() {
		return treeId;
	}

	/**
	 * Sets the dynatree Id
	 * 
	 * @param treeId
	 *            The Id
	 */
	public void setTreeId(String treeId) {
		this.treeId = treeId;
	}

	/**
	 * Gets the header disposition
	 * 
	 * @return The disposition
	 */
	public String getDisposition() {
		return disposition;
	}

	/**
	 * Sets the header disposition
	 * 
	 * @param disposition
	 *            The disposition
	 */
	public void setDisposition(String disposition) {
		this.disposition = disposition;
	}

	/**
	 * Gets the select mode
	 * 
	 * @return The select mode
	 */
	public String getSelectMode() {
		return selectMode;
	}

	/**
	 * Sets the select mode
	 * 
	 * @param selectMode
	 *            The select mode
	 */
	public void setSelectMode(String selectMode) {
		this.selectMode = selectMode;
	}

	/**
	 * Starts the tag
	 * 
	 * @return The tag body
	 */
	public int doStartTag() throws JspException {

		/**
		 * The treee Id
		 */
		String treeId = getTreeId();
		if (StringUtils.isOnlyWhitespaceOrEmpty(treeId)) {
			// Both dispositions apply the same default, so the head script and the content div
			// still agree when neither tag sets an id.
			treeId = "printerTree";
		}

		final String disposition = getDisposition();
		if (!StringUtils.isOnlyWhitespaceOrEmpty(disposition)) {
			final String disp = disposition.toLowerCase();
			if ("head".equals(disp)) {
				renderHead((HttpServletRequest) pageContext.getRequest(), HtmlWriterFactory.newWriter(pageContext.getOut()),
						MessageUtils.getLocale(pageContext),
						treeId);
				return Tag.EVAL_BODY_INCLUDE;
			} else if ("content".equals(disp)) {
				renderContent(HtmlWriterFactory.newWriter(pageContext.getOut()),
						MessageUtils.getLocale(pageContext),
						treeId);
				return Tag.EVAL_BODY_INCLUDE;
			}
		}

		// Reached when the disposition is null, blank or neither "head" nor "content".
		logger.warn("Dispostion not set");
		return Tag.SKIP_BODY;
	}

	private void renderHead(HttpServletRequest req, HtmlWriter w, Locale locale,
			String treeId) {
		
		final StringBuilder s = new StringBuilder();

		/**
		 * Print the get selected function
		 */
		s.append("function getSelectedPrinters() {");

		s.append(String.format("var nodes=$('#%s').dynatree('getSelectedNodes');",
				treeId));
		// Returns null instead of an empty array when nothing is selected, so page script must
		// test for null before using the result.
		s.append("if (nodes.length==0) { return null; }");
		s.append("var ret=[];");
		// Collects each selected node's title, so the names shown in the tree are what the page
		// receives.
		s.append("for (var i=0;i<nodes.length;i++){ret[i]=nodes[i].data.title;}");
		s.append("return ret;");

		s.append("}");

		/**
		 * Add the tree configuration
		 */
		final int start = s.length();
		// start marks the end of getSelectedPrinters, so if building the tree setup fails, the
		// text is cut back to that point and the page keeps a working function without a
		// half-written dynatree call.
		try {
			Group root = PrintOutputHandlerConfiguration.getRootGroup();
			s.append("$(function(){");
			s.append(String.format("$('#%s').dynatree({", treeId));
			s.append(String.format("selectMode: %d,", getSelectModeValue()));
			s.append(String.format(
					"imagePath: '%s',",
					StringUtils.escapeJavaString(RequestUtils.getAbsoluteURL(req,
							'/' + "tvc/core/styles/jquery-dynatree/"))));
			s.append("classNames: {checkbox: 'dynatree-radio'},");
			s.append("minExpandLevel: 2,");
			s.append("persist: true,");
			s.append("clickFolderMode: 2,");
			s.append("fx: {height: 'toggle', duration: 200},");
			s.append("checkbox: true,");
			// Re-selects any node that is being deselected, so a click can move the selection but
			// never clear it.
			s.append("onSelect: function(flag, node){if (!flag){node.select(true);}},");
			s.append("children : [");
			// The root group's node for the request locale becomes the single top-level child of
			// the tree.
			s.append(new JSON().convert(root.getDynatreeNode(locale)));
			s.append("]");
			s.append("});");
			s.append("});");
		} catch (Exception e) {
			logger.error("Unable to get printer configuration", e);
			s.setLength(start);
		}

		// The resources are written before the script element so that $ and the dynatree plugin
		// are defined when the script runs.
		for (Resource r : RESOURCES) {
			r.include(req, w);
		}

		w.startElement("script").addAttribute("type", "text/javascript")
				.addText(s.toString(), false).endElement("script");
	}

	/**
	 * Gets the select mode value
	 * 
	 * @return The select mode value
	 */
	private int getSelectModeValue() {
		final String s = getSelectMode();
		if (s != null) {
			if ("single".equals(s)) {
				return 1;
			} else if ("multiple".equals(s)) {
				return 2;
			}
		}
		return 1;
	}

	private void renderContent(HtmlWriter w, Locale locale, String treeId) {
		// Writes only the empty container; the tree inside it comes from the head script.
		w.startElement("div").addAttribute("id", treeId).endElement("div");
	}
}
