/*
 * Guards a JSP page so that only logged-in users see it. For everyone else it finds the login
 * forward for the current action mapping, invalidates the session, forwards to the login page, and
 * skips the rest of the page. If no forward is found or forwarding fails, it answers with HTTP 500
 * instead.
 */
package com.lantato.tvc.core.gui.login.taglib;

import com.lantato.tvc.core.gui.login.LoginUtils;
import com.lantato.tvc.core.util.ActionUtils;
import com.lantato.tvc.core.util.SessionUtils;
import com.lantato.tvc.struts.action.ActionForward;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class CheckLogonTag extends TagSupport {

    private static final long serialVersionUID = 1L;

    @Override
    public int doStartTag() {
        // The tag's body is never evaluated; all the work happens in doEndTag.
        return SKIP_BODY;
    }

    @Override
    public int doEndTag() throws JspException {

        final HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();

        if (ActionUtils.isLoggedIn(request)) {
            return EVAL_PAGE;
        }

        ActionForward forward;

        final ServletContext ctx = pageContext.getServletContext();
        // The forward is found before the session is invalidated, so the lookup still sees the
        // request as it arrived.
        forward = LoginUtils.findLoginForward(request,
                                              ctx,
                                              ActionUtils.getMapping(request));

        // Invalidated whether or not a forward was found.
        SessionUtils.invalidateSession(request);

        final HttpServletResponse response = (HttpServletResponse) pageContext.getResponse();

        if (forward != null) {
            try {
                // An exception while forwarding is ignored here, and control falls through to send
                // the 500 error.
                ActionUtils.forward(request, response, ctx, forward);
                return SKIP_PAGE;
            }
            catch(final Exception e) {
            }
        }

        try {
            // Reached when no forward exists or forwarding failed.
            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            return SKIP_PAGE;
        }
        catch(final Exception e) {
            throw new JspException(e.getMessage(), e);
        }
    }
}
