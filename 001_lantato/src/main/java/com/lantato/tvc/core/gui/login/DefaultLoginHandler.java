package com.lantato.tvc.core.gui.login;

import com.matrixone.servlet.Framework;
import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.TVCSystemProperties;
import com.lantato.tvc.core.db.ContextUtils;
import com.lantato.tvc.core.db.MQLUtils;
import com.lantato.tvc.core.db.SystemSettings;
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
 * Provides a login capabilities for TVC. The pages and options used are read from the TVC system
 * properties.
 * <p>
 * Below is an example of configuration settings that might be of relevance:
 * 
 * <pre>
 * # apply external authentication through the auto login path
 * tvc.core.login.useExternalAuthentication=false
 *
 * # path where automatic login is performed when external authentication is enabled
 * #tvc.core.login.autoLoginPath=
 *
 * # reload the cached person info on each login
 * tvc.core.login.clearCacheOnLogin=false
 *
 * # login page and main page
 * tvc.core.login.loginPage=/tvc/core/tvcLogin.jsp
 * #tvc.core.login.mainPage=
 *
 * # mobile version
 * tvc.core.login.loginPage.mobile=/tvc/mobile/tvcLogin.jsp
 * #tvc.core.login.mainPage.mobile=
 * </pre>
 */
public class DefaultLoginHandler implements LoginHandler {

	private static final Logger logger = Logger.getLogger(DefaultLoginHandler.class);

	/**
	 * session key <code>tvc.core.login.loginPage</code> contains the login page used prior to creating the security context
	 */
	public static final String LOGIN_PAGE = "tvc.core.login.loginPage";

	/**
	 * session key <code>tvc.core.login.fullName</code> contains the full name of the person used
	 */
	public static final String FULL_NAME_KEY = "tvc.core.login.fullName";

	/**
	 * session key <code>tvc.core.login.email</code> contains email of the person used
	 */
	public static final String EMAIL_KEY = "tvc.core.login.email";

	private String loginPage;
	private String mobileLoginPage;
	private String mainPage;
	private String mobileMainPage;
	private boolean clearPersonCacheOnLogin;
	private boolean useExternalAuth = false;
	private String autoLoginPath;

	@Override
	public void init(ServletContext ctx) {
		TVCSystem system = TVCSystem.getInstance();
		useExternalAuth = system.getBooleanProperty("tvc.core.login.useExternalAuthentication", false);
		// An empty property value becomes null, so an empty setting means there is no auto-login
		// path.
		autoLoginPath = StringUtils.nullIfEmpty(system.getProperty("tvc.core.login.autoLoginPath", TVCSystemProperties.AUTO_LOGIN_PATH_DEFAULT));
		clearPersonCacheOnLogin = system.getBooleanProperty("tvc.core.login.clearCacheOnLogin", false);

		String aefLogin = LoginUtils.getAEFLoginPage();
		String aefMainPage = LoginUtils.getAEFMainPage();

		// If reading a property throws, the page fields that were not yet assigned stay null. The
		// login page and main page then fall back to the AEF pages below, but the mobile pages
		// have no such fallback.
		try {
			loginPage = StringUtils.nullIfEmpty(system.getProperty("tvc.core.login.loginPage", "/tvc/core/tvcLogin.jsp"));
			mainPage = StringUtils.nullIfEmpty(system.getProperty("tvc.core.login.mainPage", TVCSystemProperties.MAIN_PAGE_DEFAULT));
			mobileLoginPage = StringUtils.nullIfEmpty(system.getProperty("tvc.core.login.loginPage.mobile", "/tvc/mobile/tvcLogin.jsp"));
			mobileMainPage = StringUtils.nullIfEmpty(system.getProperty("tvc.core.login.mainPage.mobile", TVCSystemProperties.MAIN_PAGE_MOBILE_DEFAULT));
		} catch (Exception e) {
			// Do nothing
		}


		// This fallback is applied only when the property is empty or the read failed, because a
		// non-empty default is given above.
		if (loginPage == null) {
			loginPage = aefLogin;
		}
		if (mainPage == null) {
			mainPage = aefMainPage;
		}

		if (logger.isDebugEnabled()) {
			StringBuilder s = new StringBuilder();
			s.append("Login Handler initialized");
			String fmt = "%n    %30s = '%s'";
			s.append(String.format(fmt, "Login Page", loginPage));
			s.append(String.format(fmt, "Main Page", mainPage));
			if (LoginUtils.isMobileComponentAvailable()) {
				s.append(String.format(fmt, "Login Page (Mobile)", mobileLoginPage));
				s.append(String.format(fmt, "Main Page (Mobile)", mobileMainPage));
			}
			if (useExternalAuth) {
				s.append(String.format(fmt, "External Authentication Enabled", "Yes"));
				s.append(String.format(fmt, "Auto Login Path", autoLoginPath));
			}
			if (clearPersonCacheOnLogin) {
				s.append(String.format(fmt, "Person cache", "Will be cleared on each login"));
			}

			logger.debug(s.toString());
		}
	}

	@Override
	public String getResetPasswordLink(HttpServletRequest request) {
		return null;
	}

	@Override
	public boolean isUseExternalAuthentication(HttpServletRequest request) {
		// Mobile clients always get the normal login form, even when external authentication is
		// configured.
		if (LoginUtils.isMobileComponentAvailable() && UserAgentDetector.get(request).isMobile()) {
			// No external authentication for mobile clients
			return false;
		}
		return useExternalAuth;
	}

	@Override
	public String getAutoLoginPath(HttpServletRequest request) {
		return autoLoginPath;
	}

	@Override
	public boolean isLoggedIn(HttpServletRequest req) {
		return Framework.isLoggedIn(req);
	}

	@Override
	public void initAfterExtAuth(HttpServletRequest request) {
		// Do nothing
	}

	@Override
	public String getLoginPage(HttpServletRequest request) {
		if (LoginUtils.isMobileComponentAvailable() && UserAgentDetector.get(request).isMobile()) {
			// Mobile client and the mobile component is available
			return getMobileLoginPage(request);
		} else {
			return loginPage;
		}
	}

	@Override
	public String getMobileLoginPage(HttpServletRequest request) {
		return mobileLoginPage;
	}

	@Override
	public String getMainPage(HttpServletRequest request) {
		// A mobile client with no configured mobile main page falls back to the standard main
		// page. getLoginPage has no such fallback.
		if (LoginUtils.isMobileComponentAvailable() && mobileMainPage != null && UserAgentDetector.get(request).isMobile()) {
			return mobileMainPage;
		} else {
			return mainPage;
		}
	}

	@Override
	public void logout(HttpServletRequest req) {
		// getSession(false) avoids creating a new session just so it can be logged out.
		HttpSession session = req.getSession(false);
		if (session != null) {
			synchronized (session) {
				try {
					// The context is looked up under its named key first, then by type, so that a
					// context stored under another key is still disconnected.
					Context ctx = SessionUtils.getAttribute(session, "ematrix.context", Context.class);
					if (ctx == null) {
						ctx = SessionUtils.getAttribute(session, Context.class);
					}
					session.removeAttribute("ematrix.context");
					session.removeAttribute("ematrix.user");
					session.removeAttribute("ematrix.password");
					session.removeAttribute(LOGIN_PAGE);
					if (ctx != null) {
						try {
							onLogout(ctx);
						} catch (Exception e) {
							logger.warn("An exception occured in the 'onLogout' event, please check this stack-trace:", e);
						} finally {
							// The context is disconnected even if the onLogout hook throws.
							ContextUtils.disconnectAndShutdown(ctx);
						}
					}
				} catch (IllegalStateException e) {
					// The session may already be invalid; it is invalidated below
				} finally {
					try {
						// The session is always invalidated, even when reading or removing
						// attributes fails because the session is already invalid.
						session.invalidate();
					} catch (Exception e) {
						// Ignore
					}
				}
			}
		}
	}

	/**
	 * login to tvc.
	 * 
	 * @param req
	 *            the httpservletrequest
	 * @param userName
	 *            the string username
	 * @param password
	 *            the string password
	 * @param loginPage
	 *            the login page to store in the session
	 * @throws TVCException
	 *            if the login fails
	 */
	@Override
	public void login(HttpServletRequest req, String userName, String password, String loginPage) throws TVCException {
		if (StringUtils.isOnlyWhitespaceOrEmpty(userName)) {
			throw new TVCException("Invalid username", "tvc.core.login.error.noUserName");
		}
		// A blank password is normalised to an empty string and is still passed on to the context.
		if (StringUtils.isOnlyWhitespaceOrEmpty(password)) {
			// Allow an empty password
			password = "";
		}

		// resolve the person name if the database is case insensitive
		if (SystemSettings.getInstance().isCaseInsensitive()) {
			// On a case-insensitive database, the name is replaced with the person name returned
			// by the query, so later session and cache lookups use that name.
			userName = MQLUtils.doPrivilegedMQL("escape list person \"" + MQLUtils.escapeString(userName) + "\"");
		}

		HttpSession session = req.getSession();

		// Logins on the same session are serialised, which also keeps them from running alongside
		// logout on that session.
		synchronized (session) {
			Context context = null;

			// context is always null at this point, so this block always runs.
			if (context == null || !allowContext(context)) {
				try {
					TVCSystem system = TVCSystem.getInstance();
					String host = system.getHost();

					if (logger.isDebugEnabled()) {
						logger.debug(String.format("About to create context [host=%s, user=%s]", host, userName));
					}
					Context ctx = establishContext(host, userName, password);
					// The context is rejected before anything is stored in the session, so a
					// denied user leaves no session attributes behind.
					if (!allowContext(ctx)) {
						if (logger.isInfoEnabled()) {
							logger.info(String.format("Login not allowed [user=%s]", userName));
						}
						ContextUtils.disconnectAndShutdown(ctx);
						throw new TVCException("Invalid username", "tvc.core.error.invlidUserName");
					}
					SessionUtils.setAttribute(session, "ematrix.context", ctx);
					SessionUtils.setAttribute(session, "ematrix.user", userName);
					SessionUtils.setAttribute(session, "ematrix.password", password);

					// cache the persons info so it does not have to be fetched for each request.
					final String fUserName = userName;
					final boolean fClearCache = clearPersonCacheOnLogin;
					// The person lookup runs privileged. The cache entry is reloaded only when the
					// setting is on or no entry exists yet.
					PersonInfo pi = TxManager.doPrivileged(new TxAction<PersonInfo>() {
						@Override
						public PersonInfo run() throws Exception {
							// Reload the person's cache entry if configured or if it is missing
							if (fClearCache || PersonInfo.getInstance(fUserName) == null) {
								PersonInfo.reloadCacheForPerson(fUserName);
							}
							return PersonInfo.getInstance(fUserName);
						}
					});

					if (pi != null) {
						SessionUtils.setAttribute(session, FULL_NAME_KEY, pi.getFullname());
						SessionUtils.setAttribute(session, EMAIL_KEY, pi.getEmail());
					} else {
						SessionUtils.setAttribute(session, FULL_NAME_KEY, "<unknown>");
						SessionUtils.setAttribute(session, EMAIL_KEY, "<unknown>");
					}
					// set the login page
					if (!StringUtils.isOnlyWhitespaceOrEmpty(loginPage)) {
						SessionUtils.setAttribute(session, LOGIN_PAGE, loginPage);
					}

					// Invoke hook
					afterLogin(session, ctx);

				} catch (TVCException me) {
					String message = me.getMessage();
					if (logger.isInfoEnabled()) {
						logger.info(String.format("Login failed [user=%s, reason=%s]", userName, message));
					}
					// Every TVCException, including the denied-login one above, is rewrapped under
					// the login-failed key with the trimmed message as its argument.
					throw new TVCException(message, me, "tvc.core.error.loginFailed", new String[] { me.getMessage().trim() });
				}
			}
		}
	}

	/**
	 * Hook method called after successful login.
	 * 
	 * @param session
	 * @param ctx
	 */
	protected void afterLogin(HttpSession session, Context ctx) {
		if (logger.isDebugEnabled()) {
			logger.debug(String.format("User logged in [user=%s]", ctx.getUser()));
		}
	}

	/**
	 * Hook method called when user logs out.
	 * 
	 * @param ctx
	 */
	protected void onLogout(Context ctx) {
		if (logger.isDebugEnabled()) {
			logger.debug(String.format("User logged out [user=%s]", ctx.getUser()));
		}
	}

	/**
	 * Allows denying user access by overriding this method.
	 * 
	 * @param context
	 */
	protected boolean allowContext(Context context) {
		// grant access to everyone by default
		return true;
	}

	/**
	 * Subclasses can override this to change how the context is created.
	 */
	protected Context establishContext(String host, String userName, String password) throws TVCException {
		return ContextUtils.newContext(host, userName, password);
	}
}
