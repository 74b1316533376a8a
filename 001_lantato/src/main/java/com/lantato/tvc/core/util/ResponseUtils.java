package com.lantato.tvc.core.util;

import com.lantato.tvc.core.TVCSystem;

import javax.servlet.http.HttpServletResponse;

/**
 * Common response headers.
 */
public final class ResponseUtils {

	private ResponseUtils() {
	}

	/**
	 * Tells browsers and proxies not to keep the response.
	 */
	public static void turnOffCache(HttpServletResponse resp) {
		resp.setHeader("Cache-Control", "no-cache, no-store, must-revalidate");
		resp.setHeader("Pragma", "no-cache");
		resp.setDateHeader("Expires", 0);
	}

	public static void setContentTypeHtml(HttpServletResponse resp) {
		resp.setContentType("text/html;charset=" + TVCSystem.getInstance().getEncoding());
	}

	/**
	 * Sends the response as a download with the given file name. Control characters are dropped
	 * and quotes and backslashes escaped, so a"b.zip is sent as "a\"b.zip".
	 */
	public static void setContentDisposition(HttpServletResponse resp, String fileName) {
		StringBuilder s = new StringBuilder("attachment; filename=\"");
		for (int i = 0; i < fileName.length(); i++) {
			char c = fileName.charAt(i);
			// A control character such as a line break would end the header line.
			if (c < 0x20 || c == 0x7f) {
				continue;
			}
			// These are escaped to fit the quoted file name.
			if (c == '"' || c == '\\') {
				s.append('\\');
			}
			s.append(c);
		}
		resp.setHeader("Content-Disposition", s.append('"').toString());
	}
}
