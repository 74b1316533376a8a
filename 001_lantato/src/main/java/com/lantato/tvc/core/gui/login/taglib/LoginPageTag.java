/*
 * Starts a login page by including the initLogin action, passing whether redirecting is allowed.
 * If that action leaves a redirectTo request attribute, the tag redirects the browser there and
 * skips the tag body; otherwise the page goes on. Failure of the include is logged and treated as
 * if no redirect was requested.
 */
package com.lantato.tvc.core.gui.login.taglib;

import com.lantato.tvc.log4j.Logger;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class LoginPageTag extends TagSupport {

    private static final long serialVersionUID = 1L;
    private static final Logger logger = Logger.getLogger(LoginPageTag.class);

    /**
     * Sent to initLogin as the redirect query parameter, for example "?redirect=true".
     */
    private boolean redirect;

    public boolean isRedirect() {
        return redirect;
    }

    public void setRedirect(final boolean redirect) {
        this.redirect = redirect;
    }

    @Override
    public int doStartTag() throws JspException {

        final HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
        final HttpServletResponse response = (HttpServletResponse) pageContext.getResponse();

        try {
            final StringBuilder url = new StringBuilder("/tvc-action/initLogin");
            url.append("?redirect=")
               .append(isRedirect());

            // The included action shares this request, which is how it can hand back redirectTo as
            // a request attribute.
            pageContext.include(url.toString(), false);
        }
        catch(final Exception e) {
            logger.warn("Unable to include resource 'initLogin'", e);
        }

        final String redirectTo = (String) request.getAttribute("redirectTo");
        if (redirectTo != null) {
            if (logger.isDebugEnabled()) {
                logger.debug("Redirecting to: " + redirectTo);
            }
            try {
                // A failed redirect is only logged, and the body is still skipped.
                response.sendRedirect(redirectTo);
            }
            catch(final IOException e) {
                logger.error("Unable to redirect [url=" + redirectTo + "]", e);
            }
            return SKIP_BODY;
        }

        return EVAL_PAGE;
    }
}
