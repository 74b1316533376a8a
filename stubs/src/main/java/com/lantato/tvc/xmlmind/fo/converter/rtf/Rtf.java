/*
 * Stand-in for the XMLmind XSL-FO Converter (XFC) RTF writer class Rtf, which can't be had:
 * RTF helpers.
 */
package com.lantato.tvc.xmlmind.fo.converter.rtf;

import com.lantato.tvc.xmlmind.fo.util.Encoder;

public final class Rtf {

	private Rtf() {
	}

	/**
	 * Escapes text for RTF: '\', '{' and '}' get a backslash, and every character outside ASCII
	 * is written as \\uN? (so the encoder isn't needed).
	 */
	public static String escape(String s, Encoder encoder) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' || c == '{' || c == '}') {
				b.append('\\').append(c);
			} else if (c < 0x80) {
				b.append(c);
			} else {
				b.append("\\u").append((int) (short) c).append('?');
			}
		}
		return b.toString();
	}

	/**
	 * Converts points to twips.
	 */
	public static int toTwips(double points) {
		return (int) Math.round(points * 20);
	}
}
