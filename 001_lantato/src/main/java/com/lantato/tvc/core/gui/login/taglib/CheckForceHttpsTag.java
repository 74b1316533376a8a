/*
 * Makes a login page switch to HTTPS when a setting forces logins over HTTPS and the current
 * request is plain. It wraps the request so URL building sees a secure scheme and the configured
 * HTTPS port, builds an absolute URL for the same servlet path, redirects there, and stops
 * rendering the page; in every other case the page renders normally.
 */
package com.lantato.tvc.core.gui.login.taglib;

import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.gui.login.LoginUtils;
import com.lantato.tvc.core.util.RequestUtils;
import com.lantato.tvc.log4j.Logger;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class CheckForceHttpsTag extends TagSupport {

	private static final long serialVersionUID = 1L;
	private static final Logger logger = Logger.getLogger(CheckForceHttpsTag.class);

	@Override
	public int doEndTag() throws JspException {

		if (LoginUtils.isLoginOverHttpsForced()) {
			final HttpServletRequest req = (HttpServletRequest) pageContext.getRequest();
			if (!req.isSecure()) {
				// The wrapper only overrides scheme, security flag and port, so the rebuilt URL
				// keeps the host and servlet path of the original request.
				final HttpServletRequestWrapper w = new HttpServletRequestWrapper(req) {
					@Override
					public boolean isSecure() {
						return true;
					}
					@Override
					public String getScheme() {
						return "https";
					}
					@Override
				    public int getServerPort() {
				        // Read on each call, defaulting to 443 when the property is not set.
				        return TVCSystem.getInstance().getIntegerProperty("tvc.core.login.https.port", 443);
				    }
				};

				final HttpServletResponse resp = (HttpServletResponse) pageContext.getResponse();
				try {
	        		final String page = RequestUtils.getAbsoluteURL(w, req.getServletPath());
	        		if (logger.isDebugEnabled()) {
	        			logger.debug("Redirecting to: " + page);
	        		}
	        		resp.sendRedirect(page);
	        		// The rest of the page is skipped because the browser is being sent to the
	        		// HTTPS address.
	        		return SKIP_PAGE;
	        	}
	        	catch(final IOException e) {
	        		logger.error(e,e);
	        		// A failed redirect is logged and then rethrown so the page does not render
	        		// over plain HTTP.
	        		throw new JspException(e);
	        	}
			}
		}
		return EVAL_PAGE;
	}
}
