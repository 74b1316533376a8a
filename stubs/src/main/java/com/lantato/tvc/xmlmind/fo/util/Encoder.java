/*
 * Stand-in for the XMLmind XSL-FO Converter (XFC) class Encoder, which can't be had: tells which
 * characters the output encoding can hold.
 */
package com.lantato.tvc.xmlmind.fo.util;

import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;

public class Encoder {

	private final CharsetEncoder encoder;

	public Encoder(String encoding) {
		this.encoder = Charset.forName(encoding).newEncoder();
	}

	/**
	 * Returns true if the output encoding holds the given character (code point).
	 */
	public boolean canEncode(int codePoint) {
		return encoder.canEncode(new String(Character.toChars(codePoint)));
	}
}
