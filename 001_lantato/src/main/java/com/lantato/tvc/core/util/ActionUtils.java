package com.lantato.tvc.core.util;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.db.ContextUtils;
import com.lantato.tvc.core.db.aef.AEFUtils;
import com.lantato.tvc.core.gui.login.LoginUtils;
import com.lantato.tvc.log4j.Logger;
import com.lantato.tvc.struts.action.ActionForward;
import com.lantato.tvc.struts.action.ActionMapping;

import java.io.IOException;
import java.util.Locale;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.PageContext;

import matrix.db.Context;

/**
 * ActionUtils is a utility class for the action system.
 */
public final class ActionUtils
{
    /** The attribute key for the error action forward. */
    public static final String ERROR_FORWARD = "error";

    /** The attribute key for the login action forward. */
    public static final String LOGIN_FORWARD = "login";

    /** The message key for the unexpected error tag.. */
    public static final String UNEXPECTED_ERROR_KEY = "tvc.core.error.unexpected";

    /** The message key for the unexpected missing parameter error.. */
    public static final String MISSING_PARAMETER_ERROR_KEY = "tvc.core.error.missingParameter";

    /** The servlet mapping used when none is configured. */
    public static final String DEFAULT_SERVLET_MAPPING = "/tvc-action/*";

    /** The logger. */
    private static final Logger logger = Logger.getLogger(ActionUtils.class);


    /**
     * The Constructor.
     */
    private ActionUtils()
    {
        // No code.
    }

    // ------------------------------------------------------------------
    // Context
    // ------------------------------------------------------------------

    /**
     * Gets the default context from the request.
     *
     * @param req The HttpServletRequest..
     * @return The context on success and null if no context could be initiated.
     * @throws TVCException Unexpected exception.
     */
    public static Context getContext(final HttpServletRequest req) throws TVCException
    {
        // The clock is read only when debug logging is on, so normal requests avoid the call.
        long start = logger.isDebugEnabled() ? System.currentTimeMillis() : 0;
        Context ctx = AEFUtils.getContext(req.getSession());
        if (ctx != null)
        {
            // The session context is cloned so that setting the locale below changes only the
            // copy; the shared session context is left alone.
            ctx = ContextUtils.cloneContext(ctx);

            if (logger.isDebugEnabled())
            {
                long time = System.currentTimeMillis();
                logger.debug("Getting context [time=" + (time - start) + "ms]");
            }

            // Try to set the locale for the context.
            Locale locale = req.getLocale();
            if (locale != null)
            {
                // A failure to set the locale is logged and ignored, so the caller still gets a
                // usable context in the default locale.
                try
                {
                    ctx.setLocale(locale);
                }
                catch (Exception e)
                {
                    logger.error("Error when setting locale", e);
                }
            }
        }
        // Null when the session has no context; callers must handle that case.
        return ctx;
    }

    // ------------------------------------------------------------------
    // Login
    // ------------------------------------------------------------------

    /**
     * Check if a user is currently logged in to the system.
     * <p>
     * This will use the logged in context found on the session and check if the username is set for that context.
     *
     * @param req The HttpServletRequest
     * @return {@code true} if the user is logged in.
     */
    public static boolean isLoggedIn(final HttpServletRequest req)
    {
        Context ctx = AEFUtils.getContext(req.getSession());
        if (ctx == null)
        {
            return false;
        }
        // A context with a null, empty or whitespace-only user name counts as not logged in.
        return !StringUtils.isOnlyWhitespaceOrEmpty(ctx.getUser());
    }

    // ------------------------------------------------------------------
    // Error handling
    // ------------------------------------------------------------------

    /**
     * Find an action forward with a specific key. If the ActionMapping instance is null, it will be tried to be
     * found on the request.
     * <p>
     * If it cannot be found then it will just return null.
     *
     * @param req The HttpServletRequest.
     * @param ctx The ServletContext.
     * @param mapping The ActionMapping, can be null.
     * @param key The key to find.
     * @return The ActionForward or null if no such forward could be found.
     */
    public static ActionForward findForward(final HttpServletRequest req, final ServletContext ctx,
            final ActionMapping mapping, final String key)
    {
        // A null key returns null straight away, before any mapping lookup.
        if (key == null)
        {
            return null;
        }

        ActionForward ret = null;

        ActionMapping map = mapping;
        // With no mapping passed in, the one stored on the request by the action framework is
        // used, if present.
        if (map == null && req != null)
        {
            map = getMapping(req);
        }
        if (map != null)
        {
            ret = map.findForward(key);
        }
        return ret;
    }

    /**
     * Finds the error forward after current action.
     * <p>
     * This will be the forward with key <tt>error</tt>.
     *
     * @param req The HttpServletRequest.
     * @param ctx The ServletContext.
     * @param mapping The ActionMapping, can be null.
     * @return The ActionForward
     */
    public static ActionForward findErrorForward(final HttpServletRequest req, final ServletContext ctx,
            final ActionMapping mapping)
    {
        // The servlet context is passed along but not used when looking up the forward.
        return ActionUtils.findForward(req, ctx, mapping, ERROR_FORWARD);
    }

    /**
     * Finds the login forward after current action.
     * <p>
     * This will be the forward with key <tt>login</tt>.
     *
     * @param req The HttpServletRequest.
     * @param ctx The ServletContext.
     * @param mapping The ActionMapping, can be null.
     * @return The ActionForward
     */
    public static ActionForward findLoginForward(final HttpServletRequest req, final ServletContext ctx,
            final ActionMapping mapping)
    {
        return LoginUtils.findLoginForward(req, ctx, mapping);
    }

    // ------------------------------------------------------------------
    // Forward
    // ------------------------------------------------------------------

    /**
     * Forward to an action forward if it is set.
     *
     * @param req The request.
     * @param resp The response.
     * @param ctx The servlet context.
     * @param forward The ActionForward.
     * @throws ServletException Servlet exception.
     * @throws IOException IO Exception.
     */
    public static void forward(final HttpServletRequest req, final HttpServletResponse resp, final ServletContext ctx,
            final ActionForward forward) throws ServletException, IOException
    {
        if (forward != null)
        {
            String path = forward.getPath();
            if (forward.getRedirect())
            {
                // Redirect paths starting with "/" are relative to the web application, so the
                // context path is prepended. For example "/x.jsp" under context "/app" becomes
                // "/app/x.jsp". Other paths are sent as given.
                if (path.startsWith("/"))
                {
                    // This is a relative path that needs to be transformed into an absolute path.
                    String contextPath = req.getContextPath();
                    path = contextPath + path;
                }
                // encodeRedirectURL may add the session id for clients without cookies.
                resp.sendRedirect(resp.encodeRedirectURL(path));
            }
            else
            {
                // Get the dispatcher and forward to the path.
                RequestDispatcher rd = ctx.getRequestDispatcher(path);
                // A missing dispatcher becomes a 500 response rather than an exception.
                if (rd == null)
                {
                    // Could not get a dispatcher, send a 500 (internal server error).
                    resp.sendError(500);
                    return;
                }
                rd.forward(req, resp);
            }
        }
    }

    /**
     * Forward to an action forward if it is set.
     *
     * @param pageContext The PageContext.
     * @param forward The ActionForward.
     * @throws ServletException Servlet exception.
     * @throws IOException IO Exception.
     */
    public static void forward(final PageContext pageContext, final ActionForward forward)
        throws ServletException, IOException
    {
        forward((HttpServletRequest)pageContext.getRequest(), (HttpServletResponse)pageContext.getResponse(),
            pageContext.getServletContext(), forward);
    }

    // ------------------------------------------------------------------
    // ActionMapping
    // ------------------------------------------------------------------

    /**
     * Gets the current mapping from a request if there is one.
     *
     * @param req The HttpServletRequest.
     * @return The current ActionMapping instance or {@code null} if none found.
     */
    public static ActionMapping getMapping(final HttpServletRequest req)
    {
        // This attribute name must match the key the action framework stores the current mapping
        // under.
        Object o = req.getAttribute("com.lantato.tvc.struts.action.mapping.instance");
        if (o instanceof ActionMapping)
        {
            return (ActionMapping)o;
        }
        return null;
    }

    /**
     * Get the action servlet mapping.
     *
     * @param ctx The servlet context.
     * @return The servlet mapping.
     * @deprecated This method now ignores any given parameter.
     */
    @Deprecated
    public static String getServletMapping(final ServletContext ctx)
    {
        return getServletMapping();
    }

    /**
     * Get the action servlet mapping.
     *
     * @return The servlet mapping.
     */
    public static String getServletMapping()
    {
        return TVCSystem.getInstance().getProperty("tvc.core.servletMapping", DEFAULT_SERVLET_MAPPING);
    }

    /**
     * Get an absolute action URL for an action. The path specified in uriPath should not include the setting in
     * <tt>tvc.core.servletMapping</tt>. It will be automatically applied to the given path to form the correct action
     * URL.
     *
     * @param pageContext The page context.
     * @param uriPath The URI path for the action.
     * @return An absolute action URL containing context path and action mapping.
     * @see RequestUtils#getAbsoluteURL(HttpServletRequest, String)
     */
    public static String getActionURL(final PageContext pageContext, final String uriPath)
    {
        return getActionURL((HttpServletRequest)pageContext.getRequest(), uriPath);
    }

    /**
     * Get an action URL for an action. The path specified in uriPath should not include the setting in
     * <tt>tvc.core.servletMapping</tt>. It will be automatically applied to the given path to form the correct action
     * URL.
     * <p>
     * Creates absolute URLs depending on the {@code absolute} parameter.
     *
     * @param pageContext The page context.
     * @param uriPath The URI path for the action.
     * @param absolute Tells, if the path shall be absolute.
     * @return An absolute action URL containing context path and action mapping.
     * @see RequestUtils#getAbsoluteURL(HttpServletRequest, String)
     */
    public static String getActionURL(final PageContext pageContext, final String uriPath, final boolean absolute)
    {
        return getActionURL((HttpServletRequest)pageContext.getRequest(), uriPath, absolute);
    }

    /**
     * Get an absolute action URL for an action. The path specified in uriPath should not include the setting in
     * <tt>tvc.core.servletMapping</tt>. It will be automatically applied to the given path to form the correct action
     * URL.
     *
     * @param req The HttpServletRequest.
     * @param ctx The servlet context.
     * @param uriPath The URI path for the action.
     * @return An absolute action URL containing context path and action mapping.
     * @see RequestUtils#getAbsoluteURL(HttpServletRequest, String)
     * @deprecated Don't use the servlet context parameter. This method always return absolute URL.
     */
    @Deprecated
    public static String getActionURL(final HttpServletRequest req, final ServletContext ctx, final String uriPath)
    {
        return getActionURL(req, uriPath, true);
    }

    /**
     * Get an absolute action URL for an action. The path specified in uriPath should not include the setting in
     * <tt>tvc.core.servletMapping</tt>. It will be automatically applied to the given path to form the correct action
     * URL.
     *
     * @param req The HttpServletRequest.
     * @param uriPath The URI path for the action.
     * @return An absolute action URL containing context path and action mapping.
     * @see RequestUtils#getAbsoluteURL(HttpServletRequest, String)
     */
    public static String getActionURL(final HttpServletRequest req, final String uriPath)
    {
        return getActionURL(req, uriPath, true);
    }

    /**
     * Get an action URL for an action. The path specified in uriPath should not include the setting in
     * <tt>tvc.core.servletMapping</tt>. It will be automatically applied to the given path to form the correct action
     * URL.
     *
     * @param req The HttpServletRequest.
     * @param ctx The servlet context.
     * @param uriPath The URI path for the action.
     * @param absolute Tells, if the path shall be absolute.
     * @return An action URL containing context path and action mapping.
     * @see RequestUtils#getAbsoluteURL(HttpServletRequest, String)
     * @deprecated Don't use the servlet context parameter.
     */
    @Deprecated
    public static String getActionURL(final HttpServletRequest req, final ServletContext ctx, final String uriPath,
        final boolean absolute)
    {
        return getActionURL(req, uriPath, absolute);
    }

    /**
     * Get an action URL for an action. The path specified in uriPath should not include the setting in
     * <tt>tvc.core.servletMapping</tt>. It will be automatically applied to the given path to form the correct action
     * URL.
     * <p>
     * Creates absolute URLs depending on the {@code absolute} parameter.
     *
     * @param req The HttpServletRequest.
     * @param uriPath The URI path for the action.
     * @param absolute Tells, if the path shall be absolute.
     * @return An action URL containing context path and action mapping.
     * @see RequestUtils#getAbsoluteURL(HttpServletRequest, String)
     */
    public static String getActionURL(final HttpServletRequest req, final String uriPath, final boolean absolute)
    {
        // buildActionURL throws IllegalArgumentException when the configured mapping neither
        // starts nor ends with "*".
        String actionURL = buildActionURL(getServletMapping(), uriPath);
        if (absolute)
        {
            return RequestUtils.getAbsoluteURL(req, actionURL);
        }
        else
        {
            String contextPath = req.getContextPath();
            // An empty context path means the application runs at the root, so the action URL is
            // used as it is.
            if (contextPath != null && !contextPath.isEmpty())
            {
                return contextPath + actionURL;
            }
            else
            {
                return actionURL;
            }
        }
    }

    /**
     * Get an action URL for an action, without the context path.
     *
     * @param path The URI path for the action.
     * @return An action URL containing the action mapping.
     */
    public static String getActionURL(final String path)
    {
        // The result has no context path, which suits getRequestDispatcher because it resolves
        // paths within the application.
        return buildActionURL(ActionUtils.getServletMapping(), path);
    }

    /**
     * Get a request dispatcher for an action.
     *
     * @param sc The servlet context.
     * @param path The URI path for the action.
     * @return The request dispatcher or {@code null}.
     */
    public static RequestDispatcher getActionRequestDispatcher(final ServletContext sc, final String path)
    {
        return sc.getRequestDispatcher(ActionUtils.getActionURL(path));
    }

    /**
     * Forward a request to an action.
     *
     * @param sc The servlet context.
     * @param req The servlet request.
     * @param resp The servlet response.
     * @param path The URI path for the action.
     * @throws IOException
     * @throws ServletException
     */
    public static void forwardToAction(final ServletContext sc, final ServletRequest req, final ServletResponse resp,
        final String path) throws IOException, ServletException
    {
        RequestDispatcher rd = getActionRequestDispatcher(sc, path);
        if (rd == null)
        {
            // Unlike forward(...), a missing dispatcher here throws instead of sending a 500.
            throw new ServletException("Could not get request dispatcher to path: " + path);
        }
        rd.forward(req, resp);
    }

    /**
     * Forward a request to an action.
     *
     * @param pc The JSP page context.
     * @param path The URI path for the action.
     * @throws IOException
     * @throws ServletException
     */
    public static void forwardToAction(final PageContext pc, final String path) throws IOException, ServletException
    {
        forwardToAction(pc.getServletContext(), pc.getRequest(), pc.getResponse(), path);
    }

    /**
     * Transform a given mapping and action path to a action URL containing the path to the action.
     *
     * It will compensate for cases where the mapping has leading, trailing and no slashes at all.
     *
     * @param servletMapping The servlet mapping, can be null, where the default mapping is used.
     * @param path The path to the action.
     * @return The action URL.
     * @throws IllegalArgumentException if the servlet mapping is illegal.
     */
    private static String buildActionURL(final String servletMapping, final String path)
    {
        String mapping = servletMapping;
        if (mapping == null)
        {
            mapping = DEFAULT_SERVLET_MAPPING;
        }
        // Extension mappings such as "*.do" put the suffix after the path. For example "edit" with
        // "*.do" gives "/edit.do".
        if (mapping.startsWith("*"))
        {
            // Mapping are act as a suffix, so just append it to the URI.
            StringBuilder url = new StringBuilder();
            String map = mapping.substring(1);
            // path must not be null here, or a NullPointerException is thrown.
            if (!path.startsWith("/"))
            {
                // The given path must begin with a slash since it is not included in the mapping.
                url.append("/");
            }
            return url.append(path).append(map).toString();
        }
        else if (mapping.endsWith("*"))
        {
            // Mapping are act as a path, so just append the URI to it.
            StringBuilder url = new StringBuilder();
            String map = mapping.substring(0, mapping.length() - 1);
            if (!map.startsWith("/"))
            {
                // The given path must begin with a slash since it is not included in the mapping.
                url.append("/");
            }
            if (map.endsWith("/") && path.startsWith("/"))
            {
                // Need to remove last slash from the mapping because the given path already contains a leading slash.
                map = map.substring(0, map.length() - 1);
            }
            return url.append(map).append(path).toString();
        }
        else
        {
            // A mapping with no "*" at either end, such as an exact "/foo", cannot carry an action
            // path.
            throw new IllegalArgumentException("The given servlet mapping was illegal: " + mapping);
        }
    }

}
