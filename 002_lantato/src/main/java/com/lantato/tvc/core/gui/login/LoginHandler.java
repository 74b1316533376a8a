package com.lantato.tvc.core.gui.login;

import com.lantato.tvc.core.TVCException;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/**
 * Handler responsible for login and logout logic.
 */
public interface LoginHandler
{

    /**
     * Get a manual password reset link.
     * 
     * @param request
     * @return
     */
    String getResetPasswordLink(HttpServletRequest request);

    /**
     * Check if the specified user is currently logged in to 
     * Matrix.
     * 
     * @param request The request
     * @return <code>true</code> if the user is logged in.
     */
	boolean isLoggedIn(HttpServletRequest request);

    /**
     * Get the login page.
     * @param request 
     * @return
     */
    public String getLoginPage(HttpServletRequest request);

    /**
     * Get the mobile login page.
     * @param request 
     * @return
     */
    public String getMobileLoginPage(HttpServletRequest request);

    /**
     * Get the main page.
     * @param request 
     * @return
     */
    public String getMainPage(HttpServletRequest request);
    
    /**
     * Initializes the handler.
     * 
     * @param servletContext
     */
    void init(ServletContext servletContext);
    
	/**
	 * Log out an active user.
	 * 
	 * @param request
	 */
	void logout(HttpServletRequest request);
	
	/**
	 * Login to the system.
	 * 
	 * @param request
	 * @param userName
	 * @param password
	 * @throws TVCException
	 */
	void login(HttpServletRequest request, String userName, String password, String loginPage)
	throws TVCException;

	/**
	 * Check if external authentication should be used.
	 * 
	 * @param request
	 * @return
	 */
	boolean isUseExternalAuthentication(HttpServletRequest request);

	/**
	 * The path where the user will be auto logged in using external authentication.
	 * 
	 * @param request
	 * @return
	 */
	String getAutoLoginPath(HttpServletRequest request);

	/**
	 * This method will be called if the user was authenticated by an external service.
	 * The callback will be done before login and will make it possible for handler to
	 * set up relevant information in the session from the external service.
	 * 
	 * @param request
	 */
	void initAfterExtAuth(HttpServletRequest request);

    /**
     * Get the default/active security context that the user uses for the session.
     * <p>
     * This method must only be executed once a user has logged in!
     * </p>
     * 
     * @param request
     * @return The default security context
     */
    String getDefaultSecurityContext(HttpServletRequest request);
}
