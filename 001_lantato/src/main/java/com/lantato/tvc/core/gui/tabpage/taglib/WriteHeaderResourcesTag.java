package com.lantato.tvc.core.gui.tabpage.taglib;

import com.lantato.tvc.core.gui.tabpage.Tabs;
import com.lantato.tvc.core.gui.tabpage.TabsPageRenderer;
import com.lantato.tvc.core.html.io.HtmlWriterFactory;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * <code>WriteHeaderResourcesTag</code>.<BR>
 * <BR>
 * Writes the static tabpage header resources to the response.<BR>
 * <BR>
 * This tag should appear inside on <code>&lt;HEAD&gt;</code> element in the
 * ouput's html.<BR>
 * <BR>
 * All {@link TabsTag} tags must come after this tag.<BR>
 * <BR>
 * This tag accepts no attributes.
 */
public class WriteHeaderResourcesTag
	extends TagSupport {

	private static final long serialVersionUID = 1L;
	private static final String RESOURCES_ADDED_KEY = "com.lantato.tvc.core.gui.tabpage.taglib#RESOURCES_ADDED";

	public static boolean isResourcesAdded(PageContext ctx) {
		// Identity check against Boolean.TRUE, which matches the value stored in doStartTag.
		return ctx.getAttribute(RESOURCES_ADDED_KEY) == Boolean.TRUE;
	}

	@Override
	public int doStartTag()
		throws JspException {
		// Set before rendering so later TabsTag checks pass on this page.
		pageContext.setAttribute(RESOURCES_ADDED_KEY, Boolean.TRUE);
		// May be null when no menu tabs are in the request; it is passed on as is.
		Tabs tabs = (Tabs) pageContext.getRequest().getAttribute("tabsFromMenu");
		TabsPageRenderer.getInstance().renderHeadResources(
			(HttpServletRequest) pageContext.getRequest(), HtmlWriterFactory.newWriter(pageContext.getOut()),
			tabs);
		return SKIP_BODY;
	}

	@Override
	public int doEndTag()
		throws JspException {
		return EVAL_PAGE;
	}
}
