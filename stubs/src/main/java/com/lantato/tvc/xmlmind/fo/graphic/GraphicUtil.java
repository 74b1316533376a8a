/*
 * Stand-in for the XMLmind XSL-FO Converter (XFC) class GraphicUtil, which can't be had: image
 * format helpers.
 */
package com.lantato.tvc.xmlmind.fo.graphic;

public final class GraphicUtil {

	private GraphicUtil() {
	}

	/**
	 * Returns the file suffix (no dot) of a MIME type, e.g. "png" for "image/png", "svg" for
	 * "image/svg+xml".
	 */
	public static String formatToSuffix(String format) {
		String s = format.substring(format.indexOf('/') + 1);
		int plus = s.indexOf('+');
		return plus < 0 ? s : s.substring(0, plus);
	}
}
