/*
 * Builds a link from a context path, plus either an action under "/tvc-action" or a plain URL,
 * plus query parameters. The handler's own parameters are added first and the caller's after them.
 */
package com.lantato.tvc.core.gui.imageflow.model.url;

import com.lantato.tvc.core.util.URLUtils;

import java.util.Map;
import java.util.TreeMap;

public class DefaultURLHandler implements URLHandler {
    private String url;
    private String action;
    /**
     * A TreeMap, so the handler's own parameters are appended in key order, not insertion order.
     */
    private final Map<String, String> parameters = new TreeMap<String, String>();
    
    public String getURL() {
        return url;
    }
    
    public void setURL(final String url) {
        this.url = url;
    }
    
    public String getAction() {
        return action;
    }
    
    public void setAction(final String action) {
        this.action = action;
    }
    
    public Map<String, String> getParameters() {
        return parameters;
    }
    
    /**
     * @see com.lantato.tvc.core.gui.imageflow.model.url.URLHandler#getURL(java.lang.String, java.util.Map)
     */
    @Override
    public String getURL(String contextPath, Map<String, String> parameters) {
        StringBuilder buf = new StringBuilder();
        buf.append(contextPath);
        // An action takes precedence over url. For example, context "/app" and action "open" give
        // "/app/tvc-action/open".
        if (action != null) {
            buf.append("/tvc-action");
            if (!action.startsWith("/")) {
                // A slash is added only when the action or URL lacks a leading one, so "/open" and
                // "open" give the same link.
                buf.append("/");
            }
            buf.append(action);
        } else {
            if (url == null) {
                // With neither an action nor a URL set there is no link, and the caller's
                // parameters are not used.
                return null;
            }
            if (!url.startsWith("/")) {
                buf.append("/");
            }
            buf.append(url);
        }
        
        addParameters(this.parameters, buf);
        // The caller's map may be null; addParameters skips it.
        addParameters(parameters, buf);
        
        return buf.toString();
    }
    
    private static void addParameters(final Map<String, String> parameters, final StringBuilder url) {
        if (parameters != null) {
            for (Map.Entry<String, String> entry : parameters.entrySet()) {
                URLUtils.addParam(url, entry.getKey(), entry.getValue());
            }
        }
        
    }
}
