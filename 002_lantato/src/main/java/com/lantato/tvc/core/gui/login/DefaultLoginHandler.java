/*
 * Handles login and logout for a web session backed by a matrix.db Context. init reads the
 * configuration once from TVCSystem properties into fields that later calls only read. The page
 * getters return the mobile variants when the mobile component is available and the user agent is
 * mobile. login checks the credentials, opens a Context and stores it in the session along with
 * the user's name, password, full name and email. logout removes those attributes, calls onLogout,
 * shuts the Context down and invalidates the session. Subclasses can change the behaviour through
 * establishContext, allowContext, afterLogin and onLogout.
 */
package com.lantato.tvc.core.gui.login;

import com.matrixone.servlet.Framework;
import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.TVCSystemProperties;
import com.lantato.tvc.core.db.ContextUtils;
import com.lantato.tvc.core.db.MQLUtils;
import com.lantato.tvc.core.db.SystemSettings;
import com.lantato.tvc.core.db.aef.AEFUtils;
import com.lantato.tvc.core.db.aef.SecurityContextUtils;
import com.lantato.tvc.core.db.model.PersonInfo;
import com.lantato.tvc.core.db.transaction.TxAction;
import com.lantato.tvc.core.db.transaction.TxManager;
import com.lantato.tvc.core.util.SessionUtils;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.util.UserAgentDetector;
import com.lantato.tvc.log4j.Logger;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import matrix.db.Context;

/**
 * Default handler for login logic.
 */
public class DefaultLoginHandler implements LoginHandler
{
    private static final Logger logger = Logger.getLogger(DefaultLoginHandler.class);

    /** Session key for login page. */
    public static final String LOGIN_PAGE = "tvc.core.login.loginPage";

    /**
     * Session keys set on every successful login; both hold <unknown> when no PersonInfo is found
     * for the user.
     */
    public static final String FULL_NAME_KEY = "tvc.core.login.fullName";
    public static final String EMAIL_KEY = "tvc.core.login.email";
    /**
     * These page fields are set in init; nullIfEmpty turns an empty property into null, and null
     * means no page is configured.
     */
    private String loginPage;
    private String mobileLoginPage;
    private String mainPage;
    private String mobileMainPage;
    private boolean clearPersonCacheOnLogin;
	private boolean useExternalAuth = false;
	private String autoLoginPath;

    @Override
    public void init(ServletContext ctx)
    {
        TVCSystem system = TVCSystem.getInstance();
        useExternalAuth = system.getBooleanProperty("tvc.core.login.useExternalAuthentication", false);
        // An empty autoLoginPath property becomes null, and getAutoLoginPath returns it as is.
        autoLoginPath = StringUtils.nullIfEmpty(system.getProperty("tvc.core.login.autoLoginPath", TVCSystemProperties.AUTO_LOGIN_PATH_DEFAULT));
        clearPersonCacheOnLogin = system.getBooleanProperty("tvc.core.login.clearCacheOnLogin", false);
        String aefLogin = LoginUtils.getAEFLoginPage();
        String aefMainPage = LoginUtils.getAEFMainPage();

        // If any lookup in this block throws, the fields after it stay null; loginPage and
        // mainPage then fall back to the AEF pages below.
        try {
            loginPage = StringUtils.nullIfEmpty(system.getProperty("tvc.core.login.loginPage", "/tvc/core/tvcLogin.jsp"));
            mainPage = StringUtils.nullIfEmpty(system.getProperty("tvc.core.login.mainPage", TVCSystemProperties.MAIN_PAGE_DEFAULT));
            mobileLoginPage = StringUtils.nullIfEmpty(system.getProperty("tvc.core.login.loginPage.mobile", "/tvc/mobile/tvcLogin.jsp"));
            mobileMainPage = StringUtils.nullIfEmpty(system.getProperty("tvc.core.login.mainPage.mobile", TVCSystemProperties.MAIN_PAGE_MOBILE_DEFAULT));
        } catch( Exception  e) {
        }
        
        // Only the desktop pages have an AEF fallback. For example, a blank
        // tvc.core.login.loginPage gives the AEF login page, while a blank mobile login page stays
        // null.
        if (loginPage == null) {
            loginPage = aefLogin;
        }
        if (mainPage == null) {
        	mainPage = aefMainPage;
        }


        // The mobile page lines are logged only when the mobile component is available, matching
        // when the getters can return them.
        if (logger.isDebugEnabled()) {
            StringBuilder s = new StringBuilder();
            s.append("Login Handler initialized");
            String fmt = "%n    %30s = '%s'";
            s.append(String.format(fmt, "Login Page", loginPage));
            s.append(String.format(fmt, "Main Page", mainPage));
            if(LoginUtils.isMobileComponentAvailable()) {
                s.append(String.format(fmt, "Login Page (Mobile)", mobileLoginPage));
                s.append(String.format(fmt, "Main Page (Mobile)", mobileMainPage));            	
            }
            if(useExternalAuth) {
            	s.append(String.format(fmt, "External Authentication Enabled", "Yes"));
            	s.append(String.format(fmt, "Auto Login Path", autoLoginPath));
            }
            if(clearPersonCacheOnLogin) {
            	s.append(String.format(fmt, "Person cache", "Will be cleared on each login"));
            }
            logger.debug(s.toString());
        }

    }
    


    @Override
    public String getResetPasswordLink(HttpServletRequest request)
    {
        // No password reset link is offered by default.
        return null;
    }
    
    @Override
    public boolean isUseExternalAuthentication(HttpServletRequest request)
    {
    	// Make sure that external authentication isn't used for a mobile request.
    	if (LoginUtils.isMobileComponentAvailable() && 
    			UserAgentDetector.get(request).isMobile()) {
    		// Mobile requests never use external authentication, even when it is enabled in the
    		// configuration.
    		return false;
    	}

    	return useExternalAuth;
    }

    @Override
    public String getAutoLoginPath(HttpServletRequest request)
    {
    	return autoLoginPath;
    }

	@Override
	public boolean isLoggedIn(HttpServletRequest req)
	{
		return Framework.isLoggedIn(req);
	}

	@Override
	public void initAfterExtAuth(HttpServletRequest request)
	{
        // Nothing to do by default
	}

	@Override
	public String getLoginPage(HttpServletRequest request)
	{
        if(LoginUtils.isMobileComponentAvailable() && UserAgentDetector.get(request).isMobile()) {
            return getMobileLoginPage(request);
        }
        return loginPage;
	}
	
	@Override
	public String getMobileLoginPage(HttpServletRequest request)
	{
		return mobileLoginPage;
	}
	
	@Override
	public String getMainPage(HttpServletRequest request)
	{
        // The mobile main page is used only when it is configured; otherwise mobile users get the
        // desktop main page.
        if(LoginUtils.isMobileComponentAvailable() && mobileMainPage != null && UserAgentDetector.get(request).isMobile()) {
            return mobileMainPage;
        }
		return mainPage;
    }

	@Override
	public void logout(HttpServletRequest req)
	{
		// getSession(false) creates no session, so logout does nothing for a request that has
		// none.
		HttpSession session = req.getSession(false);
		if (session != null) {
			// This locks the same session object that login locks, so a login and a logout on one
			// session cannot interleave.
			synchronized (session) {
				try {
                    // The Context is looked up under ematrix.context first and then by its type,
                    // so a Context stored under another key is still found and shut down.
                    Context ctx = SessionUtils.getAttribute(session, "ematrix.context", Context.class);
                    if(ctx == null) {
                        // Try the plain matrix.db.Context in session as a fallback
                        ctx = SessionUtils.getAttribute(session, Context.class);
                    }
					session.removeAttribute("ematrix.context");
					session.removeAttribute("ematrix.user");
					session.removeAttribute("ematrix.password");
					session.removeAttribute(LOGIN_PAGE);
					
					// Errors from onLogout are only logged, and the finally block still
					// disconnects the Context. Session invalidation in the outer finally runs even
					// if attribute removal fails.
					if (ctx != null) {
						try {
							onLogout(ctx);
						} catch( Exception ex) {
							logger.warn("An exception occured in the 'onLogout' event, please check this stack-trace:", ex);
						} finally {
							ContextUtils.disconnectAndShutdown(ctx);
						}
					}
				} catch( IllegalStateException ise) {
				} finally {
					try {
						// Conclude with invalidating the session
						session.invalidate();
					} catch( Exception ex) {
						
					}
				}
			}
		}
	}

	@Override
	public void login(HttpServletRequest req, String userName, String password, String loginPage)
	throws TVCException
	{
		// A blank user name is rejected at once, while a blank password is normalised to the empty
		// string.
		if (StringUtils.isOnlyWhitespaceOrEmpty(userName)) {
			throw new TVCException("Invalid username", "tvc.core.login.error.noUserName");
		}
		if (StringUtils.isOnlyWhitespaceOrEmpty(password)) {
			password = "";
		}
		if(SystemSettings.getInstance().isCaseInsensitive()) {
            // On case-insensitive systems the name is replaced by the output of a privileged MQL
            // person listing, with the typed name escaped and quoted. The replaced value is then
            // used for the Context, the session attributes and the person lookup.
            userName = MQLUtils.doPrivilegedMQL("escape list person \"" + MQLUtils.escapeString(userName) + "\"");
		}
		HttpSession session = req.getSession();
		synchronized (session) {
			Context context = null;
			if (context != null
					&& allowContext(context)) {
				/* Do nothing if a context has been found */
			} else {
				try {
			    	TVCSystem system = TVCSystem.getInstance();
			    	String host = system.getHost();
			    	if(logger.isDebugEnabled()) {
			    		logger.debug(String.format("About to create context [host=%s, user=%s]", host, userName));
			    	}
					// establishContext opens the connection and can be overridden; allowContext
					// then decides whether the new Context may be kept.
					Context ctx = establishContext(host, userName, password);
					if (allowContext(ctx)) {
						SessionUtils.setAttribute(session, "ematrix.context", ctx);
						SessionUtils.setAttribute(session, "ematrix.user", userName);
						SessionUtils.setAttribute(session, "ematrix.password", password);
						// Run this code as admin since login might not have access to person
						final String fUserName = userName;
						final boolean fClearCache = clearPersonCacheOnLogin;
						// The person lookup runs privileged. The cache entry is reloaded when
						// clearPersonCacheOnLogin is set or nothing is cached yet for this user.
						PersonInfo pi = TxManager.doPrivileged(new TxAction<PersonInfo>() {
							@Override
							public PersonInfo run() throws Exception {
	    						if(fClearCache || PersonInfo.getInstance(fUserName) == null) {
	    				    		PersonInfo.reloadCacheForPerson(fUserName);
	    				    	}
	    				    	return PersonInfo.getInstance(fUserName);
							}
						});
						if( pi != null) {
							SessionUtils.setAttribute(session, FULL_NAME_KEY, pi.getFullname());
							SessionUtils.setAttribute(session, EMAIL_KEY, pi.getEmail());
						} else {
							SessionUtils.setAttribute(session, FULL_NAME_KEY, "<unknown>");
                            SessionUtils.setAttribute(session, EMAIL_KEY, "<unknown>");							
						}
						// The caller's login page is kept only when it is not blank; logout
						// removes it again.
						if (!StringUtils.isOnlyWhitespaceOrEmpty(loginPage)) {
							SessionUtils.setAttribute(session, LOGIN_PAGE, loginPage);
						}
						afterLogin(session, ctx);
						
					} else {
						// We do not like the login 
						if (logger.isInfoEnabled()) {
							logger.info(String.format("Login not allowed [user=%s]", userName));
						}
						// A rejected Context is shut down before the exception, so no connection
						// is left open. That exception is caught below and wrapped like any other
						// login failure.
						ContextUtils.disconnectAndShutdown(ctx);
						throw new TVCException("Invalid username", "tvc.core.error.invlidUserName");
					}
				} catch( TVCException me) {
					String message = me.getMessage();
                    if (logger.isInfoEnabled()) {
                        logger.info(String.format("Login failed [user=%s, reason=%s]", userName, message));
                    }
					// Wraps the failure under the loginFailed message key, passing the original
					// message both as the text and, trimmed, as the key's argument, and keeping
					// the original exception as the cause.
					throw new TVCException(message, me, "tvc.core.error.loginFailed", new String[] {me.getMessage().trim()});
				}
			}
		}
		
	}
	
	/**
	 * Executed after a user has successfully logged into the system.
	 * @param ctx The context
	 */
	protected void afterLogin(HttpSession session, final Context ctx)
	{
		if (logger.isDebugEnabled()) {
			logger.debug(String.format("User logged in [user=%s]", ctx.getUser()));
		}
		
	}
	
	/** 
	 * Event executed before the logout event is done.
	 * 
	 * @param ctx
	 */
	protected void onLogout(final Context ctx)
	{
		if (logger.isDebugEnabled()) {
			logger.debug(String.format("User logged out [user=%s]", ctx.getUser()));
		}
		
	}

	/**
	 * Called when a login attempt is made which context will be used. When this
	 * method returns <code>true</code> the login is complete otherwise an exception
	 * must be thrown.
	 * <p>
	 * Custom implementation can examine the context and e.g. deny login for specific
	 * users or under other circumstances.
	 * </p>
	 * 
	 * @param context
	 * @return
	 */
	protected boolean allowContext(final Context context)
	{
		// By default every Context is accepted.
		return true;
	}
	

    /**
     * Establish a context
     * @return
     */
    protected Context establishContext(String host, String userName, String password)
    throws TVCException
    {
    	return ContextUtils.newContext(host, userName, password);
    }

	@Override
	public String getDefaultSecurityContext(HttpServletRequest request)
	{
	    // Returns null when the session holds no Context; otherwise it looks up the default
	    // security context for that Context's user as a privileged action.
	    final Context ctx = AEFUtils.getContext(request.getSession());
	    if(ctx != null) {
	        return TxManager.doPrivilegedNoThrow(new TxAction<String>()
            {
                @Override
                public String run() throws Exception
                {
                    return SecurityContextUtils.getDefaultSecurityContext(ctx.getUser());
                }
            });
	    }
	    return null;
	}

}
