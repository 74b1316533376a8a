/*
 * Runs a script chosen from the request path, receiving a TxContext from its NewTxAction base.
 * execute takes the path part after the servlet path, and getScript maps it to a script resource
 * name. The lookup tries a lazily loaded table read from every TVCActionScript.mapping resource on
 * the class path first, and otherwise turns the path segments into a tvc:script name. The cached
 * script is then evaluated with servlet, logger and transaction bindings, and its result becomes
 * the forward. registerMapping adds entries to the same shared table at run time.
 */
package com.lantato.tvc.core.script.actions;

import com.lantato.tvc.core.actions.NewTxAction;
import com.lantato.tvc.core.db.transaction.TxContext;
import com.lantato.tvc.core.io.IOUtils;
import com.lantato.tvc.core.script.common.Script;
import com.lantato.tvc.core.script.common.ScriptCache;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;
import com.lantato.tvc.struts.action.ActionForm;
import com.lantato.tvc.struts.action.ActionForward;
import com.lantato.tvc.struts.action.ActionMapping;

import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.script.Bindings;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Action that invokes a script looked up based on the current request URI.
 */
public class ScriptBasedAction extends NewTxAction
{

    private static final Logger logger = Logger.getLogger(ScriptBasedAction.class);
    private static Map<String, String> scriptMapping = null;

    /**
     * Loads the table on first use under the class lock, so concurrent first callers read the
     * resources only once; later calls return the same map.
     */
    private static Map<String, String> getScriptMapping()
    {
        if (scriptMapping == null)
        {
            synchronized (ScriptBasedAction.class)
            {
                if (scriptMapping == null)
                {
                    scriptMapping = loadMapping();
                }
            }
        }
        return scriptMapping;
    }

    /**
     * Merges every mapping resource the class loader can see, and a key in a later resource
     * replaces the same key from an earlier one. Any failure stops the loading and keeps whatever
     * was read up to that point.
     */
    private static Map<String, String> loadMapping()
    {
        Map<String, String> ret = new HashMap<String, String>();
        try
        {
            ClassLoader cl = ScriptBasedAction.class.getClassLoader();
            if (cl == null)
            {
                cl = ClassLoader.getSystemClassLoader();
            }
            Enumeration<URL> e = cl.getResources("TVCActionScript.mapping");
            while (e.hasMoreElements())
            {
                String content = IOUtils.read(e.nextElement());
                if (content != null)
                {
                    Map<String, String> map = StringUtils.asPropertyMap(content);
                    for (Map.Entry<String, String> entry : map.entrySet())
                    {
                        registerMapping(ret, entry.getKey(), entry.getValue());
                    }
                }
            }

        }
        catch (Exception e)
        {
            // Fail silently.
        }
        return ret;
    }

    /**
     * Normalises one entry. Blank keys or values are ignored. A leading '/' is dropped from the
     * key so it matches the slash-less path passed to getScript. A value not already starting with
     * tvc:script is turned into a tvc:script name.
     */
    private static void registerMapping(Map<String, String> map, String mapping, String script)
    {
        if (!(StringUtils.isOnlyWhitespaceOrEmpty(mapping) || StringUtils.isOnlyWhitespaceOrEmpty(script)))
        {
            if (mapping.charAt(0) == '/')
            {
                mapping = mapping.substring(1);
            }
            if (!script.startsWith("tvc:script"))
            {
                StringBuilder s = new StringBuilder();
                s.append("tvc:script");
                // Worked cases: 'foo' has no '/', falls through to the next case and becomes
                // 'tvc:script/foo'; '/foo' becomes 'tvc:script/foo'; 'lib/foo' becomes
                // 'tvc:script:lib/foo'.
                switch (script.indexOf('/'))
                {
                case -1:
                    s.append('/');
                case 0:
                    s.append(script);
                    break;
                default:
                    s.append(":").append(script);
                    break;
                }
                script = s.toString();
            }
            map.put(mapping, script);
        }
    }

    /**
     * Adds or replaces one entry in the shared table, loading the resource mappings first so they
     * cannot overwrite this entry later.
     */
    public static void registerMapping(String mapping, String script)
    {
        registerMapping(getScriptMapping(), mapping, script);
    }

    /**
     * Exact lookup of the slash-less path in the table; without an entry, the name is built from
     * the path segments, which can yield null.
     */
    public static String getScript(String uri)
    {
        String mappedScriptName = getScriptMapping().get(uri);
        if (mappedScriptName == null)
        {
            mappedScriptName = getResourceName(uri);
        }
        if (logger.isDebugEnabled())
        {
            logger.debug(String.format("Using script '%s' for '%s'", mappedScriptName, uri));
        }
        return mappedScriptName;
    }

    /**
     * Paths with '.' or '..' segments are refused with null, which execute reports as a URI
     * without enough information.
     */
    private static String getResourceName(String uri)
    {
        StringBuilder resource = new StringBuilder();
        resource.append("tvc:script");
        String[] arr = StringUtils.split(uri, "/");
        for (String segment : arr)
        {
            if (".".equals(segment) || "..".equals(segment))
            {
                return null;
            }
        }
        // All segments but the last become ':'-separated prefixes, the last one the script name
        for (int k = 1; k < arr.length; k++)
        {
            resource.append(":").append(arr[k - 1]);
        }
        // If the split yields a, b, c this builds 'tvc:script:a:b/c'; a single segment x gives
        // 'tvc:script/x'.
        resource.append("/").append(arr[arr.length - 1]);
        return resource.toString();
    }

    public ScriptBasedAction()
    {
        super(null);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ActionForward execute(TxContext txc, ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception
    {
        // Null covers both a URI without a second path segment and a path containing '.' or '..'
        // segments.
        String resourceName = getResourceName(request);
        if (resourceName == null)
        {
            logger.warn("Not enough information provided within the request URI");
            return null;
        }
        Script s = ScriptCache.getScript(resourceName);
        if (s == null)
        {
            logger.warn(String.format("No script found '%s'", resourceName));
            return null;
        }
        // The whole script is evaluated with the bindings. A returned ActionForward is used as is,
        // a String is taken as the forward path, and any other result yields no forward.
        Object ret = s.eval(createBindings(txc, mapping, form, request, response));
        if (ret != null)
        {
            if (ret instanceof ActionForward)
            {
                return (ActionForward) ret;
            }
            else if (ret instanceof String)
            {
                return new ActionForward((String) ret);
            }
        }
        return null;
    }

    /**
     * Example: URI '/app/tvc/action/reports/list' with servlet path '/tvc' leaves
     * '/action/reports/list'. Everything up to the second '/' is dropped, and 'reports/list' is
     * resolved through getScript. Without a second '/', null is returned.
     */
    public static String getResourceName(HttpServletRequest req)
    {
        String requestURI = req.getRequestURI();
        String servletPath = req.getServletPath();
        int i = requestURI.indexOf(servletPath);
        String uriPart = requestURI.substring(i + servletPath.length());
        int j = uriPart.indexOf('/', 1);
        if (j != -1)
        {
            uriPart = uriPart.substring(j + 1);
            return getScript(uriPart);
        }
        return null;
    }

    /**
     * Override this to add bindings.
     */
    protected Bindings createBindings(TxContext txc, ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
    {
        // ScriptBindings already holds logger and possibly ctx; the servlet objects are added on
        // top. request.getSession() creates a session when none exists.
        Bindings b = new ScriptBindings();
        b.put("request", request);
        b.put("session", request.getSession());
        b.put("response", response);
        b.put("application", getServlet().getServletContext());
        return b;
    }
}
