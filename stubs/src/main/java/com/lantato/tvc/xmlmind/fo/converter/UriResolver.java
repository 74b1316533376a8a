/*
 * Stand-in for the XMLmind XSL-FO Converter (XFC) interface UriResolver, which can't be had:
 * resolves the URIs that the FO input refers to (images).
 */
package com.lantato.tvc.xmlmind.fo.converter;

import java.net.URL;

public interface UriResolver {

	/**
	 * Returns the URL of a URI found in the FO input, or null to let the converter resolve it.
	 */
	URL resolve(String spec, URL context) throws Exception;
}
