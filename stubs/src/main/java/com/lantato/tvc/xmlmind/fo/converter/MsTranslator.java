/*
 * Stand-in for the XMLmind XSL-FO Converter (XFC) class MsTranslator, which can't be had: the
 * translator of the Microsoft output formats.
 */
package com.lantato.tvc.xmlmind.fo.converter;

public class MsTranslator {

	/**
	 * Returns a bookmark name that Word accepts: letters, digits and '_' only, starting with a
	 * letter, at most 40 characters.
	 */
	public String checkBookmark(String name) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			b.append(Character.isLetterOrDigit(c) ? c : '_');
		}
		if (b.length() == 0 || !Character.isLetter(b.charAt(0))) {
			b.insert(0, 'B');
		}
		return b.length() > 40 ? b.substring(0, 40) : b.toString();
	}
}
