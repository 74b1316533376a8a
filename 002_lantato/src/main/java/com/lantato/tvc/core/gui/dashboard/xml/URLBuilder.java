/*
 * Collects the target of a gadget URL and its parameters, then renders them as one URL string.
 * toURL prefers an action, placed under /tvc-action/, over an href, which is macro-resolved
 * against the registered suite when one is set, and then appends every parameter value.
 */
package com.lantato.tvc.core.gui.dashboard.xml;

import com.lantato.tvc.core.db.aef.macro.DirectoryMacroResolver;
import com.lantato.tvc.core.db.aef.macro.MacroParser;
import com.lantato.tvc.core.util.URLUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class URLBuilder {

    private String action;
    private String href;
    private String suite;
    /**
     * TreeMap puts parameter names in sorted order in the output; each name keeps its values in
     * the order they were added.
     */
    private Map<String, List<String>> parameters = new TreeMap<String, List<String>>();
    
    public String getAction() {
        return action;
    }
    public void setAction(String action) {
        this.action = action;
    }
    
    public String getHref() {
        return href;
    }
    public void setHref(String href) {
        this.href = href;
    }
    
    public String getSuite() {
		return suite;
	}
	public void setSuite(String suite) {
		this.suite = suite;
	}
	
	public void addParameter(String name, String value) {
        List<String> values = parameters.get(name);
        if(values == null) {
            values = new LinkedList<String>();
            parameters.put(name, values);
        }
        values.add(value);
    }
    
    public Map<String, List<String>> getParameters() {
        return parameters;
    }
    
    public String toURL() {
        StringBuilder url = new StringBuilder();
        if(action != null) {
            String actionPath = action;
            // Leading slashes are stripped so that, e.g., "//foo" becomes /tvc-action/foo without
            // a doubled separator.
            while(actionPath.startsWith("/")) {
                actionPath = actionPath.substring(1);
            }
            url.append("/tvc-action/").append(actionPath);
        }
        else if(href != null) {
        	if(suite != null) url.append(resolve(href, suite));
        	else url.append(href);
        }
        // With neither action nor href, the parameters are appended to an empty string.
        for(String name : parameters.keySet()) {
            List<String> values = parameters.get(name);
            for(String value : values) {
                URLUtils.addParam(url, name, value);
            }
        }
        return url.toString();
    }

	private String resolve(String spec, String suite) {
		// A fresh parser is built on each call, with a DirectoryMacroResolver for the given suite.
		MacroParser parser = new MacroParser();
		parser.add(new DirectoryMacroResolver(suite));
		return parser.parse(spec);
	}
    
    @Override
    public String toString() {
        return toURL();
    }
    
}
