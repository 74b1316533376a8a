package com.lantato.tvc.core.gui.theme;

import java.net.URL;

/**
 * Resource resolver that can be used to resolve resources to give better validation and troubleshooting information.
 * Resources are typically .. styles and javascript files.
 */
public interface ResourceResolver
{
	/**
	 * Gets an URL for the specified resource.
	 * 
	 * @param url
	 *            The URI to resolve
	 * @return The url or null if not available
	 */
	public URL getResource(String url);
}
