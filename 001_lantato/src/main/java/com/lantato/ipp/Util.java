package com.lantato.ipp;

import com.lantato.tvc.core.xml.DOMUtils;

import java.io.InputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Helpers for reading license and class identity files. The DOM helpers come from
 * {@link DOMUtils}.
 */
final class Util extends DOMUtils {

	private static final String DATE_FORMAT = "yyyy-MM-dd";

	private Util() {
	}

	static Document read(final URL url) throws Exception {
		InputStream in = url.openStream();
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
		} finally {
			in.close();
		}
	}

	static Element element(final Node parent, final String name) {
		return getFirstChild(parent, name);
	}

	/**
	 * No public key is held here, so no signature can be verified: every check fails.
	 */
	static boolean vfy(final byte[] data, final byte[] signature) {
		return false;
	}

	/**
	 * No public key is held here, so no signature can be verified: every check fails.
	 */
	static boolean vfy(final Iterator<byte[]> data, final byte[] signature) {
		return false;
	}

	/**
	 * Two hex digits per byte, so "4142" gives the bytes of "AB".
	 */
	static byte[] fromHexString(final String s) {
		// An odd length drops the last digit, so "414" gives one byte. A pair that is not hex
		// throws NumberFormatException.
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}

	/**
	 * Dates are written as yyyy-MM-dd; empty text gives null.
	 */
	static Date parseDate(final String s) {
		if (isEmpty(s)) {
			return null;
		}
		try {
			// A new format is made on every call because SimpleDateFormat is not thread-safe. It
			// is lenient, so an out-of-range month rolls into the next year instead of failing.
			return new SimpleDateFormat(DATE_FORMAT).parse(s.trim());
		} catch (ParseException e) {
			throw new IllegalArgumentException(s);
		}
	}

	static String format(final Date d) {
		return d == null ? "" : new SimpleDateFormat(DATE_FORMAT).format(d);
	}

	static String format(final LicenseType t) {
		return String.valueOf(t);
	}

	static boolean isEmpty(final String s) {
		return s == null || s.trim().length() == 0;
	}

	static boolean isNotEmpty(final String s) {
		return !isEmpty(s);
	}

	/**
	 * True when version is the same as or later than min, comparing major, then minor; a missing
	 * min accepts any version.
	 */
	static boolean isVersionAtLeast(final int[] version, final int[] min) {
		if (min == null) {
			return true;
		}
		for (int i = 0; i < min.length; i++) {
			// Missing parts count as 0, so {6} against min {6, 2} fails, and parts beyond the
			// length of min are ignored.
			int v = (version != null && i < version.length) ? version[i] : 0;
			if (v != min[i]) {
				// The first part that differs decides, so {6, 3} against {6, 2} passes at once.
				return v > min[i];
			}
		}
		return true;
	}
}
