/*
 * Exposes the report held in the current ticket's session data as a page-scope attribute, named by
 * id.
 */
package com.lantato.tvc.reportgenerator.taglib;

import com.lantato.tvc.reportgenerator.Report;
import com.lantato.tvc.reportgenerator.actions.SessionData;
import com.lantato.tvc.reportgenerator.actions.Util;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.tagext.TagSupport;

public class ReportTag extends TagSupport {

	private static final long serialVersionUID = 1L;

	private String id;

	public String getId() {
		return this.id;
	}
	public void setId(String id) {
		this.id = id;
	}

	public int doStartTag() {

		HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
		String ticketName = Util.getTicket(request);
		// Nothing is set when the request has no ticket, when the session entry is not
		// SessionData, or when it holds no report. request.getSession() creates a session if none
		// exists yet.
		if(ticketName != null) {
			Object o = request.getSession().getAttribute(ticketName);
			if(o instanceof SessionData) {
				Report r = ((SessionData) o).getReport();
				if(r != null)
					pageContext.setAttribute(this.id, r);
			}
		}

		return SKIP_BODY;
	}

	public int doEndTag() {
		return EVAL_PAGE;
	}

}
