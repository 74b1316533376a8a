/*
 * Builds a link to a "/tvc-action/" path, using "navigate" when no action is set. An optional
 * pageConfig parameter is added first, then every caller parameter.
 */
package com.lantato.tvc.core.gui.imageflow.model.url;

import com.lantato.tvc.core.util.URLUtils;

import java.util.Map;

public class StructureBrowserURLHandler implements URLHandler {
    private String action;
    private String pageConfig;
    
    public String getAction() {
        return action;
    }
    
    public void setAction(final String action) {
        this.action = action;
    }
    
    public String getPageConfig() {
        return pageConfig;
    }
    
    public void setPageConfig(final String pageConfig) {
        this.pageConfig = pageConfig;
    }
    
    /**
     * @see com.lantato.tvc.core.gui.imageflow.model.url.URLHandler#getURL(java.lang.String, java.util.Map)
     */
    @Override
    public String getURL(final String contextPath, final Map<String, String> parameters) {
        String action = getAction();
        if (action == null) {
            // The default applies only to this call; the field stays null.
            action = "navigate";
        }
        
        StringBuilder url = new StringBuilder();
        url.append(contextPath);
        // Unlike DefaultURLHandler, the action is appended after a fixed slash and is not checked
        // for a leading one.
        url.append("/tvc-action/");
        url.append(action);
        
        if (pageConfig != null) {
            URLUtils.addParam(url, "pageConfig", pageConfig);
        }
        
        // The parameter map is iterated without a null check, so callers must pass a map, even an
        // empty one.
        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            URLUtils.addParam(url, entry.getKey(), entry.getValue());
        }
        
        return url.toString();
    }
    
}
