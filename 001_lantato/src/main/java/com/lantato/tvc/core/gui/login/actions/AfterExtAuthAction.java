/*
 * Handles the return from external authentication. If the handler already sees a logged-in user,
 * it redirects to the after-login page and lets the handler finish setup. Otherwise it works out
 * who tried to log in and shows the login page with a reason. The user name comes from the
 * container's remote user or else from a Base64-encoded login_name cookie, and a person lookup
 * chooses between an account-not-enabled and an account-not-setup message.
 */
package com.lantato.tvc.core.gui.login.actions;

import com.matrixone.servlet.Framework;
import com.lantato.tvc.core.actions.TVCAction;
import com.lantato.tvc.core.db.MQLUtils;
import com.lantato.tvc.core.gui.login.LoginHandler;
import com.lantato.tvc.core.gui.login.LoginUtils;
import com.lantato.tvc.core.util.Base64;
import com.lantato.tvc.core.util.MessageUtils;
import com.lantato.tvc.core.util.RequestUtils;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;
import com.lantato.tvc.struts.action.ActionForm;
import com.lantato.tvc.struts.action.ActionForward;
import com.lantato.tvc.struts.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AfterExtAuthAction extends TVCAction
{
	private static final Logger logger = Logger.getLogger(AfterExtAuthAction.class);
	
	@Override
	public ActionForward executeImpl(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		LoginHandler handler = LoginUtils.getLoginHandler(servlet.getServletContext());
		if (!handler.isLoggedIn(request))
		{
			// not logged in
			String userName = request.getRemoteUser();
			if (userName == null)
			{
				userName = RequestUtils.getCookieValue(request, "login_name");
				// A blank cookie, or one that isNullOrEqualToNull matches, means no identity at
				// all: the session is dropped and the browser goes to the manual login with
				// explicit=true, so InitLoginAction does not start external authentication again.
				if (StringUtils.isOnlyWhitespaceOrEmpty(userName) || StringUtils.isNullOrEqualToNull(userName))
				{
					// still no user found, redirect to manual login
					StringBuilder url = new StringBuilder();
					url.append(handler.getLoginPage(request));
					url.append('?').append(InitLoginAction.PARAM_EXPLICIT).append('=').append("true");
					request.getSession().invalidate();
					return new ActionForward(url.toString(), true);
				}
				userName = Base64.decode(userName);
			}
			
			// The name is escaped before it is quoted into the MQL; a non-empty result means a
			// person with that name exists.
			final boolean userExists = !StringUtils.isOnlyWhitespaceOrEmpty(MQLUtils.doPrivilegedMQL("list person \"" + MQLUtils.escapeString(userName) + "\""));
			if (logger.isDebugEnabled())
			{
				logger.debug("User '" + userName + "' " + (userExists ? "exists" : "does NOT exist!"));
			}
			
			String errorMessage = null;
			if (userExists)
			{
				// user exists, but account is not enabled. try to extract the correct error...
				Exception e = Framework.getError(request);
				if (e != null)
				{
					errorMessage = e.getMessage();
				}
				else
				{
					errorMessage = MessageUtils.getMessage(request.getLocale(), "tvc.core.login.error.accountNotEnabled");
				}
			}
			if (errorMessage == null)
			{
				errorMessage = MessageUtils.getMessage(request.getLocale(), "tvc.core.login.error.accountNotSetup");
			}
			
			LoginAction.storeErrorMessage(request, errorMessage);
			request.getSession().invalidate();
			// A forward rather than a redirect, so the errorMessage request attribute set above
			// reaches the login page.
			return new ActionForward(handler.getLoginPage(request), false);
		}
		
		StringBuilder url = new StringBuilder(LoginUtils.getAfterLoginPageURL(request, handler.getMainPage(request)));

		handler.initAfterExtAuth(request);
		return new ActionForward(url.toString(), true);
	}
}
