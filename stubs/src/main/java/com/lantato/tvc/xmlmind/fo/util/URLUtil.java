/*
 * Stand-in for the XMLmind XSL-FO Converter (XFC) class URLUtil, which can't be had: URL helpers.
 */
package com.lantato.tvc.xmlmind.fo.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public final class URLUtil {

	private URLUtil() {
	}

	/**
	 * Opens the resource at the given location (a URL).
	 */
	public static InputStream openStream(String location) throws IOException {
		return new URL(location).openStream();
	}

	/**
	 * Returns the location (a file: URL) of the given file.
	 */
	public static String fileToLocation(File file) {
		return file.toURI().toString();
	}
}
