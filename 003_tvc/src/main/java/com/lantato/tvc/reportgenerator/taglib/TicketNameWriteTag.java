/*
 * Writes the current request's ticket name, XML-escaped, into the page, and writes nothing when
 * the request has no ticket.
 */
package com.lantato.tvc.reportgenerator.taglib;

import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.reportgenerator.actions.Util;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class TicketNameWriteTag extends TagSupport {

	private static final long serialVersionUID = 1L;

	@Override
	public int doStartTag() throws JspException {

		HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
		String ticketName = Util.getTicket(request);
		if(ticketName != null) {
			try {
				pageContext.getOut().write(StringUtils.escapeXML(ticketName));
			}
			catch(IOException ioe) {
				// The IOException is not attached as the cause of the JspException.
				throw new JspException("error writing ticket name");
			}
		}

		return SKIP_BODY;
	}

}
