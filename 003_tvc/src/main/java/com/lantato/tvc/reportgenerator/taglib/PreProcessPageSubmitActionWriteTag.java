/*
 * Writes into the page the URL of the rgStartProcess action for the current request, with the
 * request's ticket added as the ticket parameter. Any body of the tag is skipped.
 */
package com.lantato.tvc.reportgenerator.taglib;

import com.lantato.tvc.core.util.ActionUtils;
import com.lantato.tvc.core.util.URLUtils;
import com.lantato.tvc.reportgenerator.actions.Util;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class PreProcessPageSubmitActionWriteTag extends TagSupport {

	private static final long serialVersionUID = 1L;

	@Override
	public int doStartTag() throws JspException {
		
		HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
		String ticketName = Util.getTicket(request);
		StringBuilder url = new StringBuilder();
		url.append(ActionUtils.getActionURL(request, "/rgStartProcess"));
		// Util.getTicket may find no ticket; what addParam then writes is decided by URLUtils.
		URLUtils.addParam(url, "ticket", ticketName);
		
		try {
			// The URL is written exactly as built, with no XML escaping.
			pageContext.getOut().write(url.toString());
		}
		catch(IOException ioe) {
			throw new JspException("error while writing the pre-process-page-submit-action");
		}
		
		return SKIP_BODY;
	}

}
