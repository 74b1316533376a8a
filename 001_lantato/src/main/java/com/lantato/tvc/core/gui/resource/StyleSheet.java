/*
 * Wraps fixed css text and writes it into the page inside a style element of type text/css.
 * Equality and hashing cover both the superclass state and the exact css text.
 */
package com.lantato.tvc.core.gui.resource;

import com.lantato.tvc.core.html.io.HtmlWriter;

import javax.servlet.http.HttpServletRequest;

/**
 * Include inline css.
 */
public class StyleSheet extends Resource
{
	private final String code;
	
	public StyleSheet(String code)
	{
		// Rejecting null here lets hashCode and equals use code without checking it first.
		if (code == null) {
			throw new NullPointerException("code can't be null");
		}
		this.code = code;
	}
	
	public String getCode() {
		return code;
	}
	
	public void include(HttpServletRequest req, HtmlWriter out)
	{
		// The css is written as it is, unescaped.
		out.startElement("style").addAttribute("type", "text/css").addText(code, false).endElement("style");
	}

	@Override
	public int hashCode() {
		// Combines the superclass hash with the css text's hash using the multiplier 31, which
		// agrees with equals comparing both.
		return 31 * super.hashCode() + code.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		return super.equals(obj) && code.equals(((StyleSheet) obj).code);
	}
}
