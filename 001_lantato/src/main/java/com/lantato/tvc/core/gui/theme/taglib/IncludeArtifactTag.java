/*
 * JSP tag that, when it starts, has ThemeManager write the theme artifact named by the tag's id
 * attribute into the page output through an HtmlWriter.
 */
package com.lantato.tvc.core.gui.theme.taglib;

import com.lantato.tvc.core.gui.theme.ThemeManager;
import com.lantato.tvc.core.html.io.HtmlWriterFactory;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class IncludeArtifactTag extends TagSupport {

	private static final long serialVersionUID = 1L;

	public IncludeArtifactTag() {

	}

	@Override
	public int doStartTag() throws JspException {
		ThemeManager.includeArtifact(getId(),
			(HttpServletRequest) super.pageContext.getRequest(),
			HtmlWriterFactory.newWriter(super.pageContext.getOut()));
		// Any tag body is ignored, and doEndTag lets the rest of the page render.
		return TagSupport.SKIP_BODY;
	}

	@Override
	public int doEndTag() throws JspException {
		return TagSupport.EVAL_PAGE;
	}
}
