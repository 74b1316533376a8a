/*
 * Static helpers shared by the login actions: they create and cache one LoginHandler for all
 * callers, decide which page a user is sent to before and after login, and make sure the
 * database-stored authentication program is compiled once. Login pages are tried in this order: a
 * remembered cookie that must point to this server, then the mobile page, the AEF framework
 * property or the handler, and last the action mapping's "login" or error forward. The
 * login-enabled flag, the cached handler and the compiled flag are static state read by every
 * request.
 */
package com.lantato.tvc.core.gui.login;

import com.lantato.tvc.core.TVCComponent;
import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.TVCPluginManager;
import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.TVCSystemProperties;
import com.lantato.tvc.core.db.MQLUtils;
import com.lantato.tvc.core.db.aef.AEFUnavailableException;
import com.lantato.tvc.core.db.aef.AEFUtils;
import com.lantato.tvc.core.db.transaction.TxExecAction;
import com.lantato.tvc.core.db.transaction.TxManager;
import com.lantato.tvc.core.util.ActionUtils;
import com.lantato.tvc.core.util.RequestUtils;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.util.SystemProperty;
import com.lantato.tvc.core.util.UserAgentDetector;
import com.lantato.tvc.log4j.Logger;
import com.lantato.tvc.struts.action.ActionForward;
import com.lantato.tvc.struts.action.ActionMapping;

import java.net.URI;
import java.net.URISyntaxException;

import javax.servlet.ServletContext;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import matrix.db.Environment;

public abstract class LoginUtils
{
	private static final Logger logger = Logger.getLogger(LoginUtils.class);
	
	/**
	 * LoginAction sets this cookie after a successful login that sent a loginPage parameter;
	 * findLoginForward reads it back to return the user to that page.
	 */
	public static final String LOGIN_PAGE_COOKIE_NAME = "tvcloginpage";

	/**
	 * Request parameter names read by LoginAction.
	 */
	public static final String USER_NAME_PARAM = "userName";
	public static final String PASSWORD_PARAM = "password";
	public static final String LOGIN_PAGE_PARAM = "loginPage";
	
	/**
	 * Process-wide switch; when false LoginAction never calls the handler and sends the user back
	 * to the login page without an error message.
	 */
	private static boolean loginEnabled = true;
	/**
	 * Becomes true once the first compile attempt has run, whether or not it succeeded, so a
	 * failure is logged once and never retried.
	 */
	private static boolean authClassCompiled = false;
	
	/**
	 * Created lazily by getLoginHandler and shared by all requests; handler.init runs when it is
	 * built.
	 */
	private static LoginHandler loginHandler;
	
	private static final SystemProperty FORCE_LOGIN_OVER_HTTPS = new SystemProperty("tvc.core.login.forceHTTPS", false);
	
	/**
	 * Evaluated once, when the class is initialised, so this value does not follow later changes
	 * to the mobile component or its license.
	 */
	private static final boolean MOBILE_AVAILABLE = isMobileAvailable();

	/**
	 * @return {@code true} if mobile component is in use and valid, otherwise {@code false}
	 */
	private static boolean isMobileAvailable()
	{
		TVCComponent mobile = TVCPluginManager.getComponent("mobile");
		return mobile != null && mobile.isLicenseValid(); 	
	}

	public static boolean isMobileComponentAvailable()
	{
		return MOBILE_AVAILABLE;
	}

	/**
	 * <p>Returns the {@link LoginHandler} implementation to use.</p>
	 * 
	 * <p>The class name is read from the system property {@code tvc.core.login.loginHandler}.</p>
	 * <p>If that class can be loaded and is a {@link LoginHandler}, a new instance of it 
	 * is created and returned by this method.</p>
	 * 
	 * <p>Otherwise the {@link DefaultLoginHandler} class will be used.</p>
	 */
	public static LoginHandler getLoginHandler(ServletContext ctx)
	{
		// Double-checked creation: the unlocked test avoids locking once a handler exists, and the
		// second test inside the lock stops two threads that both saw null from each creating and
		// initialising a handler.
		if (loginHandler == null)
		{
			synchronized (LoginHandler.class)
			{
				if (loginHandler == null)
				{
					loginHandler = createLoginHandler(ctx);
				}
			}
		}
		return loginHandler;
	}	
	
	private static LoginHandler createLoginHandler(ServletContext ctx)
	{
		// A blank property value becomes null, which skips reflection and falls through to
		// DefaultLoginHandler.
		String clazzName = StringUtils.nullIfEmpty(TVCSystem.getInstance().getProperty("tvc.core.login.loginHandler", TVCSystemProperties.LOGIN_HANDLER_CLASS_DEFAULT));
		LoginHandler handler = null;
		if (clazzName != null)
		{
			logger.debug(String.format("Attempting to use system-configured login-handler: '%s'...", clazzName));
			try {
				Class<?> clazz = Class.forName(clazzName);
				// The class must implement LoginHandler and have an accessible no-argument
				// constructor; any load or instantiation failure is logged and leaves handler
				// null.
				if (LoginHandler.class.isAssignableFrom(clazz)) {
					handler = (LoginHandler) clazz.newInstance();
					if (logger.isDebugEnabled()) {
						logger.debug(String.format("Created login-handler of type: %s", handler.getClass().getName()));
					}
				}
				else {
					logger.warn(String.format("Class is not a valid LoginHandler (%s)", clazzName));
				}
			}
			catch (Exception e) {
				logger.warn(String.format("Unable to find or load class '%s', reason below:", clazzName), e);
			}
		}
		
		// ensure that we have a login handler at this point
		if (handler == null)
		{
			if (logger.isInfoEnabled())
			{
				logger.info("Creating a default login handler...");
			}
			handler = new DefaultLoginHandler();
		}
		
		// init runs on whichever handler was chosen, configured or default, before it is returned
		// for caching.
		handler.init(ctx);
		return handler;
	}
	
	/**
	 * Activates or deactivates the login feature.
	 * @param enabled
	 */
	public static void setLoginEnabled(boolean enabled)
	{
		loginEnabled = enabled;
	}
	
	/**
	 * 
	 * @return if login feature is activated.
	 */
	public static boolean isLoginEnabled()
	{
		return loginEnabled;
	}
	
	/**
	 * @return {@code true} if you wish to always show login over HTTPS, otherwise {@code false}
	 */
	public static boolean isLoginOverHttpsForced() {
		return FORCE_LOGIN_OVER_HTTPS.getBoolean();
	}

	/**
	 * A blank page falls back to the AEF home page (or /common/emxNavigator.jsp), and the result
	 * is made absolute against the request.
	 */
	public static String getAfterLoginPageURL(HttpServletRequest request, String page)
	{
		String afterLoginPage = page;
		if (StringUtils.isOnlyWhitespaceOrEmpty(afterLoginPage)) {
			afterLoginPage = getAEFMainPage();
		}
		String url = RequestUtils.getAbsoluteURL(request, afterLoginPage);

		if (isLoginOverHttpsForced() && afterLoginPage.startsWith("https")) {
			// replace protocol
			url = "http" + url.substring(5);
		}
		return url;

	}

	
	//-----------------------------------------------------------------------------------------
	// INTERNALS
	//-----------------------------------------------------------------------------------------
	
	/**
	 * Ensure authentication class is compiled, this method may be called several times, 
	 * but will only check the status the first time.
	 */
	public static void ensureAuthClassIsCompiledNoThrow()
	{
		// Double-checked under the class lock, so concurrent first callers run the compile step
		// only once.
		if (!authClassCompiled)
		{
			synchronized (LoginUtils.class)
			{
				if (!authClassCompiled)
				{
					try
					{
						ensureAuthClassIsCompiled();
					}
					catch (Exception e)
					{
						logger.warn("A problem occured while trying to compile the authentication class...", e);
					}
					// Set even after an exception, so later calls return at once instead of
					// retrying.
					authClassCompiled = true;
				}
			}
		}
	}
	
	private static void ensureAuthClassIsCompiled() throws TVCException
	{
		// Runs inside TxManager.doPrivileged; the environment value is read from the local
		// transaction context that call provides.
		TxManager.doPrivileged(new TxExecAction()
		{
			@Override
			public void exec() throws Exception
			{
				String paramName = "MX_PAM_AUTHENTICATE_CLASS";
				String className = Environment.getValue(TxManager.getLocalTxContext().getContext(), paramName);
				if (StringUtils.isOnlyWhitespaceOrEmpty(className))
				{
					logger.warn("The parameter 'MX_PAM_AUTHENTICATE_CLASS' is undefined!");
				}
				else
				{
					// Unwraps a "${CLASS:Name}" placeholder: the 8-character prefix and the
					// trailing brace are cut, so "${CLASS:Foo}" becomes "Foo".
					if (className.startsWith("${CLASS:") && className.endsWith("}"))
					{
						className = className.substring(8, className.length() - 1);
					}
					
					String escaped = MQLUtils.escapeString(className);
					// An empty "list program" result means the database holds no program of that
					// name, so nothing is compiled; otherwise the program is compiled with force.
					if (StringUtils.isOnlyWhitespaceOrEmpty(MQLUtils.mql(String.format("escape list program \"%s\"", escaped))))
					{
						if (logger.isDebugEnabled())
						{
							logger.debug(String.format("The class '%s' is not a program stored inside the DB -> no need to explicitly compile it!", className));
						}
					}
					else {
						if (logger.isDebugEnabled())
						{
							logger.debug(String.format("About to compile class '%s'", className));
						}
						// compile, this only needs to be done once
						MQLUtils.mql(String.format("escape compile program \"%s\" force", escaped));
					}
				}
			}
		});
	}

	/**
	 * Builds a redirecting forward from the tvcloginpage cookie, else from getLoginPage; only when
	 * both give nothing does it use the mapping's "login" forward, then its error forward.
	 */
	public static ActionForward findLoginForward(HttpServletRequest request, ServletContext ctx, ActionMapping mapping)
	{
		String loginPage = null;
		Cookie[] cookies = request.getCookies();
		if (cookies != null)
		{
			for (Cookie cookie : cookies)
			{
				if (LOGIN_PAGE_COOKIE_NAME.equals(cookie.getName()))
				{
					String value = cookie.getValue();
					if (StringUtils.isNotBlank(value) && isLocalPage(request, value))
					{
						loginPage = value;
					}
					// Stops at the first cookie with this name even when its value is blank or
					// rejected, so a later cookie with the same name is never read.
					break;
				}
			}
		}
		if (loginPage == null)
		{
			loginPage = getLoginPage(request, ctx, mapping);
		}
		
		if (loginPage != null) {
			return new ActionForward(loginPage, true); // configured login-page
		}
		
		// try standard ways, default ones
		ActionForward forward = ActionUtils.findForward(request, ctx, mapping, "login"); // standard
		if (logger.isDebugEnabled()) {
			if (forward != null) {
				logger.debug(String.format("Got login forward from action mapping. [path=%s]", forward.getPath()));
			}
			else {
				logger.debug("Unable to get login forward from action mapping.");
			}
		}
		
		if (forward == null)
		{
			forward = ActionUtils.findErrorForward(request, ctx, mapping); // fall-back
		}
		return forward;
	}
	
	/**
	 * Accepts a page only if it stays on this server. Values with a backslash or a leading "//"
	 * are rejected. A URI without a scheme passes only if it has no authority, e.g.
	 * "/tvc/login.jsp". An absolute URI passes only for http or https with a host equal, ignoring
	 * case, to request.getServerName(). Unparseable values are rejected.
	 */
	private static boolean isLocalPage(HttpServletRequest request, String page)
	{
		if (page.indexOf('\\') != -1 || page.startsWith("//"))
		{
			return false;
		}
		try
		{
			URI uri = new URI(page);
			if (uri.getScheme() == null)
			{
				return uri.getRawAuthority() == null;
			}
			return ("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme()))
				&& uri.getHost() != null && uri.getHost().equalsIgnoreCase(request.getServerName());
		}
		catch (URISyntaxException e)
		{
			return false;
		}
	}
	
	/**
	 * Gets a configured Login-Page
	 * <ol>
	 * 	<li>For mobile clients, uses the mobile login page of the login handler</li>
	 * 	<li>Otherwise extracts the path to a Login-Page using the {@link AEFUtils#getFrameworkLoginPageProperty()} method</li>
	 * 	<li>If not found, uses the standard TVC login handler</li> 
	 * </ol>
	 * @return a configured login-page, or {@code null} if not found
	 */
	public static String getLoginPage(HttpServletRequest request, ServletContext ctx, ActionMapping mapping)
	{
		// By operator precedence this reads as (mobile licensed and mobile user agent) or
		// (loginMode parameter equal to "mobile", ignoring case); either way the handler's mobile
		// page is returned, even if it is blank.
		if (isMobileComponentAvailable() && UserAgentDetector.get(request).isMobile() || 
		(!StringUtils.isOnlyWhitespaceOrEmpty(request.getParameter("loginMode")) && "mobile".equalsIgnoreCase(request.getParameter("loginMode")))) {
			LoginHandler handler = LoginUtils.getLoginHandler(ctx);
			String tvcMobileLoginPage = handler.getMobileLoginPage(request);
			if (logger.isInfoEnabled()) {
				logger.info(String.format("Got MOBILE login page from TVC. [path=%s]", tvcMobileLoginPage));
			}
			return tvcMobileLoginPage;
		}

		try
		{
			// An AEFUnavailableException is logged and falls through to the handler, just as a
			// blank property does.
			String loginPage = AEFUtils.getFrameworkLoginPageProperty();
			if (!StringUtils.isOnlyWhitespaceOrEmpty(loginPage))
			{
				String page = AEFUtils.getResourceURL(request, loginPage);
				if (logger.isInfoEnabled()) {
					logger.info(String.format("Got login page from AEF. [path=%s]", page));
				}
				return page;
			}
		}
		catch (AEFUnavailableException e) {
			logger.error("Unable to get login page from AEF.", e);
		}
		
		// ask login handler
		LoginHandler handler = LoginUtils.getLoginHandler(ctx);
		String tvcLoginPage = handler.getLoginPage(request);
		if (!StringUtils.isOnlyWhitespaceOrEmpty(tvcLoginPage))
		{
			if (logger.isInfoEnabled()) {
				logger.info(String.format("Got DESKTOP login page from TVC. [path=%s]", tvcLoginPage));
			}
			return tvcLoginPage;
		}
		// Reached only when AEF and the handler both give a blank page; findLoginForward then uses
		// the mapping forwards.
		return null;
	}
	
	/**
	 * Unlike getLoginPage, AEF errors are swallowed silently and a fixed /emxLogin.jsp is used;
	 * the value is not resolved against the request.
	 */
	public static String getAEFLoginPage() {
		String page = null;
		try {
			page = AEFUtils.getFrameworkLoginPageProperty();
		}
		catch (AEFUnavailableException e) {}
		if (StringUtils.isOnlyWhitespaceOrEmpty(page)) {
			page = "/emxLogin.jsp";
		}
		return page;
	}
	
	/**
	 * Used by getAfterLoginPageURL when no page is given; AEF errors or a blank property give
	 * /common/emxNavigator.jsp.
	 */
	public static String getAEFMainPage() {
		String page = null;
		try {
			page = AEFUtils.getFrameworkHomePageProperty();
		}
		catch (AEFUnavailableException e) {}
		if (StringUtils.isOnlyWhitespaceOrEmpty(page)) {
			page = "/common/emxNavigator.jsp";
		}
		return page;
	}
}
