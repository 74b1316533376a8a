/*
 * JSP tag that renders the Tabs found in the request attribute "tabsFromMenu". The disposition
 * attribute chooses between the tabs themselves, a menu bar and the head resources. The body is
 * always skipped.
 */
package com.lantato.tvc.core.gui.tabpage.taglib;

import com.lantato.tvc.core.gui.tabpage.Tabs;
import com.lantato.tvc.core.gui.tabpage.TabsPageRenderer;
import com.lantato.tvc.core.html.io.HtmlWriter;
import com.lantato.tvc.core.html.io.HtmlWriterFactory;
import com.lantato.tvc.core.util.StringUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * <code>RenderTabsFromMenuTag</code>.<BR>
 * <BR>
 * Renders the tabs stored in the request attribute "tabsFromMenu"; renders
 * nothing if that attribute is not set.
 */
public class RenderTabsFromMenuTag
	extends TagSupport {

	private static final long serialVersionUID = 1L;

	/**
	 * Accepted values, ignoring case, are "tabs", "menubar" and "head"; null or blank acts as
	 * "tabs".
	 */
	private String disposition;

	public String getDisposition() {
		return disposition;
	}

	public void setDisposition(String disposition) {
		this.disposition = disposition;
	}

	@Override
	public int doEndTag()
		throws JspException {
		return EVAL_PAGE;
	}

	@Override
	public int doStartTag()
		throws JspException {
		Tabs tabs = (Tabs) pageContext.getRequest().getAttribute("tabsFromMenu");
		if (tabs != null) {
			HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
			HtmlWriter out = HtmlWriterFactory.newWriter(pageContext.getOut());
			// render or refresh the tabs
			TabsPageRenderer renderer = TabsPageRenderer.getInstance();
			// Tabs rendered this way always use index 0. A disposition value outside the three
			// known ones renders nothing.
			if (StringUtils.isOnlyWhitespaceOrEmpty(disposition) || "tabs".equalsIgnoreCase(disposition)) {
				renderer.renderTabs(request, out, tabs, 0);
			}
			else if ("menubar".equalsIgnoreCase(disposition)) {
				renderer.renderMenuBar(request, out, tabs);
			}
			else if ("head".equalsIgnoreCase(disposition)) {
				renderer.renderHeadResources(request, out, tabs);
			}
		}
		// The body is skipped even when nothing was rendered.
		return SKIP_BODY;
	}
}
