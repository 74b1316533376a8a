package com.lantato.tvc.core.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Building, encoding and parsing URLs. Texts are encoded as UTF-8.
 */
public final class URLUtils {

	private static final String ENCODING = "UTF-8";

	/** A scheme such as http: followed by //, e.g. "https://host/x". */
	private static final Pattern ABSOLUTE = Pattern.compile("^[a-zA-Z][a-zA-Z0-9+.\\-]*://.*", Pattern.DOTALL);

	private URLUtils() {
	}

	public static String encode(String s) {
		try {
			return encode(s, ENCODING);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String encode(String s, String encoding) throws UnsupportedEncodingException {
		return URLEncoder.encode(s, encoding);
	}

	public static String decode(String s) {
		try {
			return URLDecoder.decode(s, ENCODING);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Appends name=value, both encoded, after '?' if the URL has no query yet and after '&'
	 * otherwise. A null value is added as an empty one.
	 */
	public static StringBuilder addParam(StringBuilder url, String name, String value) {
		url.append(url.indexOf("?") == -1 ? '?' : '&');
		url.append(encode(name)).append('=').append(encode(value != null ? value : ""));
		return url;
	}

	public static String addParam(String url, String name, String value) {
		return addParam(new StringBuilder(url), name, value).toString();
	}

	public static boolean isJavascript(String href) {
		return href != null && href.trim().toLowerCase().startsWith("javascript:");
	}

	/**
	 * True for URLs that start with a scheme and "//", such as "http://host/page".
	 */
	public static boolean isAbsolute(String url) {
		return url != null && ABSOLUTE.matcher(url.trim()).matches();
	}

	/**
	 * The parameters of the query part, after the first '?', decoded; a URL without '?' gives an
	 * empty map. Values of a repeated name are kept in order.
	 */
	public static Map<String, String[]> parseParameters(String url) {
		Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();
		int q = url != null ? url.indexOf('?') : -1;
		if (q != -1) {
			for (String pair : url.substring(q + 1).split("&")) {
				if (pair.length() == 0) {
					continue;
				}
				int eq = pair.indexOf('=');
				String name = decodeParam(eq == -1 ? pair : pair.substring(0, eq));
				String value = eq == -1 ? "" : decodeParam(pair.substring(eq + 1));
				List<String> values = params.get(name);
				if (values == null) {
					params.put(name, values = new ArrayList<String>());
				}
				values.add(value);
			}
		}
		Map<String, String[]> ret = new LinkedHashMap<String, String[]>();
		for (Map.Entry<String, List<String>> e : params.entrySet()) {
			ret.put(e.getKey(), e.getValue().toArray(new String[e.getValue().size()]));
		}
		return ret;
	}

	/**
	 * Encodes the names and values of the query part, so that "a.jsp?x=a b" becomes
	 * "a.jsp?x=a+b"; names and values already encoded stay as they are, and a '%' that starts no
	 * escape is encoded too ("x=100%" gives "x=100%25"). The part before '?' is kept as it is.
	 */
	public static String encodeParams(String url) {
		int q = url.indexOf('?');
		if (q == -1) {
			return url;
		}
		StringBuilder s = new StringBuilder(url.substring(0, q));
		for (String pair : url.substring(q + 1).split("&")) {
			if (pair.length() > 0) {
				int eq = pair.indexOf('=');
				addParam(s, decodeParam(eq == -1 ? pair : pair.substring(0, eq)), eq == -1 ? "" : decodeParam(pair.substring(eq + 1)));
			}
		}
		return s.toString();
	}

	/**
	 * A name or value of a query decoded, or as it is when it is not encoded, e.g. "100%".
	 */
	private static String decodeParam(String s) {
		try {
			return decode(s);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}
}
