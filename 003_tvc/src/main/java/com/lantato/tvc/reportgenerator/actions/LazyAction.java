/*
 * Copies the ticket from the request into the "ticket" attribute and forwards to "outerframeset".
 * A request without a ticket fails with a ServletException.
 */
package com.lantato.tvc.reportgenerator.actions;

import com.lantato.tvc.core.actions.TVCAction;
import com.lantato.tvc.struts.action.ActionForm;
import com.lantato.tvc.struts.action.ActionForward;
import com.lantato.tvc.struts.action.ActionMapping;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LazyAction extends TVCAction {

	@Override
    public ActionForward executeImpl(final ActionMapping mapping, final ActionForm form, final HttpServletRequest req, final HttpServletResponse resp) throws Exception {
        final String ticket = Util.getTicket(req);
        if(ticket==null) {
            throw new ServletException("No ticket in request!");
        }
        req.setAttribute("ticket", ticket);
        return findForwardOrTargetPage(req, mapping, "outerframeset");
	}

}
