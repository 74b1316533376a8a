package com.lantato.tvc.core.util;

import java.nio.charset.Charset;

/**
 * Base64 encoding and decoding of bytes and of UTF-8 text.
 */
public class Base64 {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	protected Base64() {
	}

	public static byte[] encodeBase64(byte[] data) {
		return encodeBase64(data, false);
	}

	/**
	 * Chunked output is split into lines of 76 characters separated by CRLF.
	 */
	public static byte[] encodeBase64(byte[] data, boolean chunked) {
		// The basic encoder writes no line breaks.
		return (chunked ? java.util.Base64.getMimeEncoder() : java.util.Base64.getEncoder()).encode(data);
	}

	/**
	 * Characters outside the Base64 alphabet, such as line breaks, are skipped.
	 */
	public static byte[] decodeBase64(byte[] data) {
		// The MIME decoder also reads the chunked output of encodeBase64.
		return java.util.Base64.getMimeDecoder().decode(data);
	}

	public static String encode(String s) {
		// Base64 output is ASCII, so reading it as UTF-8 gives the same characters.
		return new String(encodeBase64(s.getBytes(UTF8)), UTF8);
	}

	public static String decode(String s) {
		return new String(decodeBase64(s.getBytes(UTF8)), UTF8);
	}
}
