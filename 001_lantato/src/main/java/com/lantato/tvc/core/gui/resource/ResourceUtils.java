package com.lantato.tvc.core.gui.resource;

import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.actions.GetStaticResourceAction;
import com.lantato.tvc.core.db.aef.AEFUnavailableException;
import com.lantato.tvc.core.db.aef.AEFUtils;
import com.lantato.tvc.core.html.io.HtmlWriter;
import com.lantato.tvc.core.util.CollectionUtils;
import com.lantato.tvc.core.util.RequestUtils;
import com.lantato.tvc.core.util.UserAgentDetector;

import java.util.Collection;

import javax.servlet.http.HttpServletRequest;

public abstract class ResourceUtils 
{		
	private ResourceUtils() {}

	/**
	 * This is read once when the class loads, so changing the property needs a restart to take
	 * effect.
	 */
	public static final boolean useCacheFriendlyURLs = TVCSystem.getInstance().getBooleanProperty(
			"tvc.core.resource.generateCacheFriendlyURLs", true);
	
	
	/**
	 * Generate a cache friendly URL for a given source.
	 * Sources starting with "/" are used as they are, a leading ".." is stripped,
	 * and other sources are resolved against the AEF common directory as returned
	 * from {@link AEFUtils#getCommonDirName()}.
	 * 
	 * @return the cache friendly URL for the given source
	 * @see #useCacheFriendlyURLs
	 */
	public static String getCacheFriendlyURL(HttpServletRequest request, String src) 
	{			
		if (src.startsWith("/")) {
			src = GetStaticResourceAction.getURL(request, src);
		} else if (src.startsWith("../")) {
			// Strip the leading ".."
			src = GetStaticResourceAction.getURL(request, src.substring(2));
		} else {
			// File in the AEF common directory
			try {
				String commonDir = AEFUtils.getCommonDirName();
				src = GetStaticResourceAction.getURL(request, commonDir + "/" + src);
			} catch (AEFUnavailableException e) {
				// Not available
			}
		}		
		return src;
	}

	/**
	 * Generate a resource URL from a given source. The URL can be absolute,
	 * cache friendly or relative.
	 * @see #getCacheFriendlyURL(HttpServletRequest, String)
	 */
	public static String getURL(HttpServletRequest request, String path) 
	{
		// Remote URLs and null are returned as given, even when cache friendly URLs are enabled.
		if (path == null || path.startsWith("http://") || path.startsWith("https://")) {
			// Do nothing if the path is null or a remote URL
			return path;
		}
		else if (useCacheFriendlyURLs) {			
			return getCacheFriendlyURL(request, path);
		}
		else if (path.startsWith("/")) {
			// Absolute URL
			return RequestUtils.getAbsoluteURL(request, path);
		}
		// With cache friendly URLs off, a relative path stays relative to the current page.
		return path;			
	}			

	
	/**
	 * Render a collection of resources
	 */
	public static void renderResources(HttpServletRequest request, HtmlWriter writer, Collection<Resource> resources)
	{
		if (!CollectionUtils.isEmpty(resources))
		{
			UserAgentDetector ua = UserAgentDetector.get(request);
			for (Resource r : resources) {
				renderResource(request, writer, ua, r);
			}
		}		
	}
	
	/**
	 * Render a vararg collection of resources 
	 */
	public static void renderResources(HttpServletRequest request, HtmlWriter writer, Resource... resources)
	{
		if (resources != null && resources.length > 0) 
		{
			UserAgentDetector ua = UserAgentDetector.get(request);
			for (Resource r : resources) {
				renderResource(request, writer, ua, r);				
			}			
		}
	}

	public static void renderResource(HttpServletRequest request, HtmlWriter writer, Resource resource) {
		renderResource(request, writer, null, resource);
	}
	
	/**
	 * An unknown browser family gets every resource. The detector is looked up per call only when
	 * none is passed in.
	 */
	public static void renderResource(HttpServletRequest request, HtmlWriter writer, UserAgentDetector uad, Resource resource)
	{					
		if (resource == null) { return; }
		
		if (uad == null) {
			uad = UserAgentDetector.get(request);
		}		
		if (uad.isMozilla() && !resource.isMozilla()) { return; }		
		if (uad.isMSIE() && !resource.isInternetExplorer()) { return; }		
		resource.include(request, writer);
	}
	
	
}
