/*
 * Emits an HTML base element whose href is the request's absolute URL for "tvc/". Relative links
 * later in the page then resolve against that folder. The tag has no body.
 */
package com.lantato.tvc.core.taglib;

import com.lantato.tvc.core.html.Base;
import com.lantato.tvc.core.util.RequestUtils;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

public class TVCBaseTag extends TagSupport {

	private static final long serialVersionUID = 1L;

	@Override
	public int doStartTag() throws JspException {

		HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();

		Base base = new Base();
		base.setHref(RequestUtils.getAbsoluteURL(request, "tvc/"));

		JspWriter out = pageContext.getOut();
		try {
			out.write(base.getHtml());
		} catch (IOException ioe) {
			throw new JspException("error writing tvc-base tag");
		}
		return SKIP_BODY;
	}
}
