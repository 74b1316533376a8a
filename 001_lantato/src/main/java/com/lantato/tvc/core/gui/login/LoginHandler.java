package com.lantato.tvc.core.gui.login;

import com.lantato.tvc.core.TVCException;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/**
 * Provides a login capabilities for TVC.
 */
public interface LoginHandler {

	/**
	 * Called after the LoginHandler instance has been created but before it is being used
	 * 
	 * @param ctx
	 */
	void init(ServletContext ctx);

	/**
	 * May return null when no reset link is offered.
	 */
	String getResetPasswordLink(HttpServletRequest request);

	boolean isLoggedIn(HttpServletRequest req);

	/**
	 * Called after external authentication has completed. The default implementation does nothing.
	 */
	void initAfterExtAuth(HttpServletRequest request);

	/**
	 * login to tvc.
	 * 
	 * @param req
	 *            the httpservletrequest
	 * @param userName
	 *            the string username
	 * @param password
	 *            the password to use
	 * @param loginPage
	 *            the loginpage to return to after logout
	 * @throws TVCException
	 */
	void login(HttpServletRequest req, String userName, String password, String loginPage) throws TVCException;

	/**
	 * Ends the user's login, and may invalidate the HTTP session.
	 */
	void logout(HttpServletRequest req);

	/**
	 * Indicates if the default login page implementation should apply automatic external authentication by forwarding
	 * the request to the path specified by {@link #getAutoLoginPath(HttpServletRequest)}
	 */
	boolean isUseExternalAuthentication(HttpServletRequest request);

	/**
	 * Returns the path where the automatic login is performed when external authentication is enabled.
	 */
	String getAutoLoginPath(HttpServletRequest request);

	/**
	 * May return a different page depending on the client, for example for mobile requests.
	 */
	String getLoginPage(HttpServletRequest request);

	String getMobileLoginPage(HttpServletRequest request);

	String getMainPage(HttpServletRequest request);

}
