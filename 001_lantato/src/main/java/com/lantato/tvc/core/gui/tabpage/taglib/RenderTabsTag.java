/*
 * JSP tag that renders a Tabs object passed in through its tabs attribute, at page index 0. The
 * attribute is cleared in doFinally so that a reused handler starts empty.
 */
package com.lantato.tvc.core.gui.tabpage.taglib;

import com.lantato.tvc.core.gui.tabpage.Tabs;
import com.lantato.tvc.core.gui.tabpage.TabsPageRenderer;
import com.lantato.tvc.core.html.io.HtmlWriter;
import com.lantato.tvc.core.html.io.HtmlWriterFactory;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;
import javax.servlet.jsp.tagext.TryCatchFinally;

/**
 * <code>RenderTabsTag</code><BR>
 * <BR>
 * Renders a {@link Tabs} object.
 */
public class RenderTabsTag
	extends TagSupport
	implements TryCatchFinally {

	private static final long serialVersionUID = 1L;

	private Tabs tabs;

	public void setTabs(Tabs tabs) {
		this.tabs = tabs;
	}

	public Tabs getTabs() {
		return tabs;
	}

	@Override
	public int doEndTag()
		throws JspException {
		return EVAL_PAGE;
	}

	@Override
	public int doStartTag()
		throws JspException {
		// With no tabs set, nothing is written.
		if (tabs != null) {
			HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
			HtmlWriter out = HtmlWriterFactory.newWriter(pageContext.getOut());
			// render or refresh the tabs
			TabsPageRenderer renderer = TabsPageRenderer.getInstance();
			renderer.renderTabs(request, out, tabs, 0);
		}
		return SKIP_BODY;
	}

	@Override
	public void doCatch(Throwable throwable)
		throws Throwable {
		// Rethrowing passes the error on to the page, while doFinally still runs.
		throw throwable;
	}

	@Override
	public void doFinally() {
		// Dropping the reference keeps the next use of this handler from rendering old tabs.
		tabs = null;
	}

}
