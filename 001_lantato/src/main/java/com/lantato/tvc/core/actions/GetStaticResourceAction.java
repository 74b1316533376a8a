/*
 * Serves static web resources through URLs that carry a version prefix, so they can be cached for
 * years. getURL builds such URLs from a resource path. executeImpl parses the incoming URI, skips
 * its first two segments, and decodes and normalises the rest. It rejects encoded slashes and
 * anything under /WEB-INF, then sets far-future caching headers and forwards to the resource. The
 * prefix and expiry date are fixed once, when the class loads.
 */
package com.lantato.tvc.core.actions;

import com.lantato.tvc.core.TVCComponent;
import com.lantato.tvc.core.TVCPluginManager;
import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.util.ActionUtils;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.util.URLUtils;
import com.lantato.tvc.log4j.Logger;
import com.lantato.tvc.struts.action.ActionForm;
import com.lantato.tvc.struts.action.ActionForward;
import com.lantato.tvc.struts.action.ActionMapping;

import java.util.Calendar;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class GetStaticResourceAction extends TVCAction
{
    private static final Logger logger = Logger.getLogger(GetStaticResourceAction.class);

    /**
     * Number of years from now when the expiration dates will be set to
     */
    public static final int EXPIRE_YEAR = TVCSystem.getInstance().getIntegerProperty("tvc.core.resource.cacheFriendlyURLs.expire.year", 5);

    /**
     * Expiration date
     */
    private static final long EXPIRES_DATE;

    /**
     * Cache URL prefix
     */
    private static final String CACHE_PREFIX;

    private static final boolean RETURN_AS_ACTION_FORWARD = true;

    /**
     * Runs once at class load, so the Expires date is a fixed instant and does not move forward
     * while the server runs.
     */
    static
    {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, EXPIRE_YEAR);
        EXPIRES_DATE = c.getTime().getTime();

        TVCComponent comp = TVCPluginManager.getComponent("core");

        String version = comp.getVersionString();
        // A version ending in "-dev" gets the load time appended, so each server start produces
        // new resource URLs and cached copies are not reused.
        if (version.endsWith("-dev"))
        {
            version += "-" + System.currentTimeMillis();
        }

        CACHE_PREFIX = version;
    }

    /**
     * Example: resource "img/a.png" gives the static-resource action URL plus "/" + CACHE_PREFIX +
     * "/img/a.png"; "../js/x.js" drops its first two characters and becomes ".../" + CACHE_PREFIX
     * + "/js/x.js".
     */
    public static String getURL(HttpServletRequest request, String resource)
    {
        StringBuilder s = new StringBuilder();

        if (request != null)
        {
            s.append(ActionUtils.getActionURL(request, "static-resource"));
        }
        else
        {
            s.append(ActionUtils.getActionURL("static-resource"));
        }

        s.append("/").append(CACHE_PREFIX);

        if (resource.startsWith("/"))
        {
            s.append(resource);
        }
        else if (resource.startsWith("../"))
        {
            s.append(resource.substring(2));
        }
        else
        {
            s.append("/").append(resource);
        }

        return s.toString();
    }

    @Override
    public ActionForward executeImpl(ActionMapping mapping, ActionForm form,
            HttpServletRequest req, HttpServletResponse resp) throws Exception
    {
        String requestURI = req.getRequestURI();

        String servletPath = req.getServletPath();
        int index = requestURI.indexOf(servletPath);

        StringBuilder uri = new StringBuilder(requestURI.length() - 20);

        // Splits the part of the URI after the servlet path; index 2 onwards is the resource path,
        // so fewer than three parts means there is no resource to serve.
        String[] parts = StringUtils.split(requestURI.substring(index + servletPath.length()), "/");

        if (parts.length < 3)
        {
            logger.warn("Request URI wrong: '" + requestURI + "'");
            return null;
        }

        // Segments are decoded one at a time; a segment holding an encoded '/' is refused with
        // 403, because it would slip extra path levels past the '..' handling below.
        for (int i = 2; i < parts.length; i++)
        {
            parts[i] = URLUtils.decode(parts[i]);
            if (parts[i].indexOf('/') >= 0)
            {
                resp.sendError(HttpServletResponse.SC_FORBIDDEN);
                return null;
            }
        }

        // Example: segments "css", "..", "img", "x.png" from index 2 become "/img/x.png"; '..'
        // clears itself and the nearest earlier kept segment, but never index 0 or 1, and '.' is
        // simply dropped.
        for (int i = 2; i < parts.length; i++)
        {
            if ("..".equals(parts[i]))
            {
                // Null out current string
                parts[i] = null;

                // Find previous element that is not null and clear that as well
                for (int x = i - 1; x > 1; x--)
                {
                    if (parts[x] != null)
                    {
                        parts[x] = null;
                        break;
                    }
                }
            }
            else if (".".equals(parts[i]))
            {
                parts[i] = null;
            }
        }

        for (int i = 2; i < parts.length; i++)
        {
            if (parts[i] != null)
            {
                uri.append("/").append(parts[i]);
            }
        }

        String resource = uri.toString();

        // Checked after normalisation, so a path that only reaches WEB-INF through '..' is also
        // refused.
        if (resource.startsWith("/WEB-INF"))
        {
            resp.sendError(HttpServletResponse.SC_FORBIDDEN);
            return null;
        }

        ServletContext sctx = servlet.getServletContext();

        // Long public caching works because every URL from getURL includes CACHE_PREFIX, which
        // changes with the core component's version.
        resp.setDateHeader("Expires", EXPIRES_DATE);
        resp.setHeader("Cache-Control", "public");

        // The MIME type comes from the servlet context mapping; if it has none, no content type is
        // set here.
        String contentType = sctx.getMimeType(uri.toString());
        if (contentType != null)
        {
            resp.setContentType(contentType);
        }

        // A plain forward, not a redirect, to the normalised path inside the web application.
        return new ActionForward(resource);
    }
}
