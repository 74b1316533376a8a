/*
 * Prepares the login page without rendering it. It decides whether the visitor should be sent
 * elsewhere and passes that choice to the page as the request attributes redirectTo, autoLoginURL
 * and resetPasswordLink, returning no forward. Logged-in users go to the after-login page. With
 * external authentication, other users go to the handler's auto-login path, which returns to
 * /afterExtAuth, unless the login is explicit or an error is pending. Without it, HTTPS may be
 * forced or a redirect to the configured login page made.
 */
package com.lantato.tvc.core.gui.login.actions;

import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.actions.TVCAction;
import com.lantato.tvc.core.gui.login.LoginHandler;
import com.lantato.tvc.core.gui.login.LoginUtils;
import com.lantato.tvc.core.util.ActionUtils;
import com.lantato.tvc.core.util.RequestUtils;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.util.URLUtils;
import com.lantato.tvc.log4j.Logger;
import com.lantato.tvc.struts.action.ActionForm;
import com.lantato.tvc.struts.action.ActionForward;
import com.lantato.tvc.struts.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * <p>Wrapper for login actions.</p>
 * 
 * <p>If any redirect that needs to be done, the {@code request} attribute {@code redirectTo} containing the path is set.</p>
 */
public class InitLoginAction extends TVCAction
{
	private static final Logger logger = Logger.getLogger(InitLoginAction.class);
	
	/**
	 * Session attribute set to TRUE once an externally authenticated session is seen as logged in.
	 */
	private static final String SESSION_EXISTS_KEY = "emxSessionExist";
	
	/**
	 * Explicit login
	 */
	public static final String PARAM_EXPLICIT = "explicit";
	
	@Override
	public ActionForward executeImpl(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		if (logger.isDebugEnabled())
		{
			logger.debug("Initializing login page...");
		}
		LoginHandler handler = LoginUtils.getLoginHandler(servlet.getServletContext());
		// External authentication needs the database authentication program compiled first; after
		// the first run this call returns at once.
		boolean externalAuth = handler.isUseExternalAuthentication(request);
		if (externalAuth)
		{
			// ensure the class is compiled
			LoginUtils.ensureAuthClassIsCompiledNoThrow();
		}
		
		// Defaults to true; redirect=false suppresses only the redirect to the configured login
		// page in the plain-login branch.
		boolean redirect = RequestUtils.getParameterAsBoolean(request, "redirect", true);
		String redirectTo = null;
		String autoLoginURL = null;
		String resetPasswordURL = null;
		
		String loginPage = handler.getLoginPage(request);
		String currentPage = request.getServletPath();
		if (handler.isLoggedIn(request))
		{
			// mark the framework session as existing
			if (externalAuth)
			{
				HttpSession session = request.getSession();
				Object o = session.getAttribute(SESSION_EXISTS_KEY);
				if (o == null || !StringUtils.isTrue(o.toString(), false))
				{
					// initialize 
					session.setAttribute(SESSION_EXISTS_KEY, Boolean.TRUE);
				}
			}
			
			redirectTo = LoginUtils.getAfterLoginPageURL(request, handler.getMainPage(request));
		}
		else {	
			if (externalAuth)
			{
				// Explicit means the user asked for manual login (explicit=true, as
				// AfterExtAuthAction and LoginAction send it) or a login error is already stored.
				// The auto-login URL is then only offered to the page, not followed, so a failed
				// external login does not loop.
				boolean explicit = RequestUtils.getParameterAsBoolean(request, PARAM_EXPLICIT, false) || LoginAction.hasErrors(request);
				StringBuilder url = new StringBuilder();
				
				url.append(RequestUtils.getAbsoluteURL(request, handler.getAutoLoginPath(request)));
				// targetPage tells the auto-login path to come back to the /afterExtAuth action,
				// which completes or rejects the external login.
				URLUtils.addParam(url, "targetPage", ActionUtils.getActionURL(request, "/afterExtAuth", false));
				URLUtils.addParam(url, "tvclogin", "true");
				
				if (explicit)
				{
					autoLoginURL = url.toString();
				}
				else {
					redirectTo = url.toString();
				}
			}
			else {
				if (LoginUtils.isLoginOverHttpsForced() && !request.isSecure())
				{
					redirectTo = getSecuredLoginURL(request, loginPage);
				}
				else
				{
					// No redirect when the login page path already contains the current servlet
					// path, so the login page does not redirect to itself.
					if (redirect && loginPage.indexOf(currentPage) == -1)
					{
						redirectTo = RequestUtils.getAbsoluteURL(request, loginPage);
					}
				}
			}
		}
		
		resetPasswordURL = StringUtils.nullIfEmpty(handler.getResetPasswordLink(request));
		if (resetPasswordURL != null)
		{
			request.setAttribute("resetPasswordLink", resetPasswordURL);
		}
		
		if (autoLoginURL != null)
		{
			request.setAttribute("autoLoginURL", autoLoginURL);
		}
		
		// attach redirect url if available
		if (redirectTo != null)
		{
			request.setAttribute("redirectTo", redirectTo);
		}
		
		// No forward is returned; the page reads the attributes set above.
		return null;
	}
	
	/**
	 * Builds the HTTPS login URL by giving RequestUtils.getAbsoluteURL a wrapper that reports a
	 * secure https request on the port from tvc.core.login.https.port (443 by default). A null
	 * login page falls back to the current servlet path. The explicit flag is carried over so the
	 * secured page still skips automatic login.
	 */
	private static String getSecuredLoginURL(HttpServletRequest req, String loginPage)
	{
		HttpServletRequestWrapper w = new HttpServletRequestWrapper(req)
		{
			@Override
			public boolean isSecure()
			{
				return true;
			}
			
			@Override
			public String getScheme()
			{
				return "https";
			}
			
			@Override
			public int getServerPort()
			{
				return TVCSystem.getInstance().getIntegerProperty("tvc.core.login.https.port", 443);
			}
		};
		
		if (loginPage == null)
		{
			loginPage = req.getServletPath();
		}
		
		String url = RequestUtils.getAbsoluteURL(w, loginPage);
		if (RequestUtils.getParameterAsBoolean(req, PARAM_EXPLICIT, false))
		{
			url = URLUtils.addParam(url, PARAM_EXPLICIT, "true");
		}
		return url;
	}
}
