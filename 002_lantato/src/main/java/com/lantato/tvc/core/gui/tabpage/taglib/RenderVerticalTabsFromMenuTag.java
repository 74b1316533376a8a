package com.lantato.tvc.core.gui.tabpage.taglib;

import com.lantato.tvc.core.gui.tabpage.Tabs;
import com.lantato.tvc.core.gui.tabpage.VerticalTabsPageRenderer;
import com.lantato.tvc.core.html.io.HtmlWriter;
import com.lantato.tvc.core.html.io.HtmlWriterFactory;
import com.lantato.tvc.core.util.StringUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;

/**
 * Renders the tabs stored in the request attribute <code>tabsFromMenu</code>
 * with the vertical tabs renderer, depending on the disposition.
 */
public class RenderVerticalTabsFromMenuTag extends RenderTabsFromMenuTag {
	private static final long serialVersionUID = 1L;
	private String disposition;

	/**
	 * The name of the disposition - i.e. 'tabs', 'menubar' or 'head'.<br>
	 * <strong>Default is 'tabs'</strong>
	 * 
	 * @return The name of the disposition
	 */
	@Override
	public String getDisposition() {
		return disposition;
	}

	@Override
	public void setDisposition(String disposition) {
		this.disposition = disposition;
	}

	/**
	 * @return {@link #EVAL_PAGE} (the rest of the page is always evaluated)
	 */
	@Override
	public int doEndTag() throws JspException {
        return EVAL_PAGE;
    }

	@Override
	public int doStartTag() throws JspException {
		// Reads the tabs that LoadCategoryTopPanel stores under the same attribute name; when it
		// is absent, nothing is written.
		Tabs tabs = (Tabs) pageContext.getRequest().getAttribute("tabsFromMenu");
		if (tabs != null) {
			HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
			HtmlWriter writer = HtmlWriterFactory.newWriter(pageContext.getOut());
			VerticalTabsPageRenderer renderer = VerticalTabsPageRenderer.getInstance();

			// A blank or null disposition is treated as 'tabs'; any value other than 'tabs',
			// 'menubar' or 'head' writes nothing, and no error is raised.
			if (StringUtils.isOnlyWhitespaceOrEmpty(disposition) || "tabs".equalsIgnoreCase(disposition))
				renderer.renderTabs(request, writer, tabs, 0);
			else if ("menubar".equalsIgnoreCase(disposition))
				renderer.renderMenuBar(request, writer, tabs);
			else if ("head".equalsIgnoreCase(disposition))
				renderer.renderHeadResources(request, writer, tabs);
		}

		// The tag's body is never evaluated, whatever the disposition.
		return SKIP_BODY;
	}

}
