/*
 * Processes a submitted login form: the handler logs the user in with the posted name and
 * password, and on success the browser is redirected to destUrl or the after-login page. On
 * failure, or when login is disabled, the error text is stored as a request attribute and control
 * forwards to the login page with explicit=true. A login page sent with the form is remembered in
 * a cookie that LoginUtils.findLoginForward reads on logout.
 */
package com.lantato.tvc.core.gui.login.actions;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.actions.TVCAction;
import com.lantato.tvc.core.gui.login.LoginHandler;
import com.lantato.tvc.core.gui.login.LoginUtils;
import com.lantato.tvc.core.util.ActionUtils;
import com.lantato.tvc.core.util.MessageUtils;
import com.lantato.tvc.core.util.RequestUtils;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.struts.action.ActionForm;
import com.lantato.tvc.struts.action.ActionForward;
import com.lantato.tvc.struts.action.ActionMapping;

import java.io.IOException;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Handles login.
 */
public class LoginAction extends TVCAction
{
	@Override
	public ActionForward executeImpl(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		String userName = RequestUtils.getParameter(request, LoginUtils.USER_NAME_PARAM, "");
		String password = RequestUtils.getParameter(request, LoginUtils.PASSWORD_PARAM, "");
		String destUrl = RequestUtils.getParameter(request, "destUrl", "");
		
		// Blank counts as absent, so the cookie is written, and the posted page is reused for
		// errors, only when a real value is given.
		String loginPage = StringUtils.nullIfEmpty(RequestUtils.getParameter(request, LoginUtils.LOGIN_PAGE_PARAM));
		
		LoginHandler handler = LoginUtils.getLoginHandler(servlet.getServletContext());
		String redirectToURL = null;
		String errorMessage = null;
		// When login is disabled neither a redirect nor an error is set, so the user lands back on
		// the login page with no message.
		if (LoginUtils.isLoginEnabled())
		{
			try
			{
				handler.login(request, userName, password, loginPage);
				if (!StringUtils.isOnlyWhitespaceOrEmpty(destUrl))
				{
					redirectToURL = ActionUtils.getActionURL(request, destUrl);
				}
				else
				{
					redirectToURL = LoginUtils.getAfterLoginPageURL(request, handler.getMainPage(request));
				}
			}
			catch (TVCException e)
			{
				// asActionError turns the exception into a message key, which is looked up for the
				// request locale; a blank lookup falls back to the exception's own message.
				errorMessage = MessageUtils.getMessage(request.getLocale(), asActionError(e));
				if (StringUtils.isOnlyWhitespaceOrEmpty(errorMessage))
				{
					errorMessage = e.getMessage();
				}
			}
		}
		
		if (redirectToURL != null)
		{
			// Remembers the login page for later use by LoginUtils.findLoginForward, when one
			// was sent.
			if (loginPage != null)
			{
				Cookie c = new Cookie(LoginUtils.LOGIN_PAGE_COOKIE_NAME, loginPage);
				c.setPath(request.getContextPath());
				response.addCookie(c);
			}
			redirect(request, response, redirectToURL);
			// sendRedirect has already written the response, so no forward is returned.
			return null;
		}
		
		storeErrorMessage(request, errorMessage);
		
		StringBuilder url = new StringBuilder();
		if (loginPage == null)
		{
			loginPage = handler.getLoginPage(request);
			if (loginPage == null)
			{
				loginPage = "/tvc/core/tvcLogin.jsp"; // should not happen ...
			}
		}
		
		url.append(loginPage);
		// explicit=true keeps InitLoginAction from starting external authentication again, so the
		// error can be shown.
		url.append('?').append(InitLoginAction.PARAM_EXPLICIT).append('=').append("true");
		
		// The error is only a request attribute, so the login page sees it through this
		// context-relative forward.
		return new ActionForward(RequestUtils.getContextRelativeURL(request, url.toString()));
	}
	
	/**
	 * <p>Makes explicit redirect to the absolute form of the given URL.</p>
	 * @param request
	 * @param response
	 * @param redirectToURL
	 * @throws IOException
	 */
	private void redirect(HttpServletRequest request, HttpServletResponse response, String redirectToURL) throws IOException
	{
		String url = RequestUtils.getAbsoluteURL(request, redirectToURL);
		response.sendRedirect(url);
	}
	
	/**
	 * A null message is ignored, so hasErrors stays false after a disabled login.
	 */
	public static void storeErrorMessage(HttpServletRequest request, String errorMessage)
	{
		if (errorMessage != null)
		{
			request.setAttribute("errorMessage", errorMessage);
		}
	}
	
	/**
	 * @return {@code true} if the request contains any error messages, otherwise {@code false}
	 */
	public static boolean hasErrors(HttpServletRequest request)
	{
		return request.getAttribute("errorMessage") != null;
	}
	
}
