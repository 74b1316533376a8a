package com.lantato.tvc.core.gui.imageflow.model.url;

import java.util.Map;

/**
 * Turns an image's parameters into a link target, or null for no link.
 */
public interface URLHandler {
    /**
     * Get the URL for the given context path and parameters.
     * 
     * @return URL
     */
	String getURL(final String contextPath, final Map<String, String> parameters);
}
