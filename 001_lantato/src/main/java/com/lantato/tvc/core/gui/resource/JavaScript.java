/*
 * Wraps a fixed piece of script and writes it into the page inside a script element of type
 * text/javascript. Equality and hashing take both the superclass state and the exact code text
 * into account.
 */
package com.lantato.tvc.core.gui.resource;

import com.lantato.tvc.core.html.io.HtmlWriter;

import javax.servlet.http.HttpServletRequest;

/**
 * Include inline javascript code.
 */
public class JavaScript extends Resource
{
	private final String code;
	
	public JavaScript(String code)
	{
		// Rejecting null here lets hashCode and equals call methods on code without a null check.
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
		// The code is written as it is, unescaped.
		out.startElement("script").addAttribute("type", "text/javascript").addText(code, false).endElement("script");
	}

	@Override
	public int hashCode() {
		// Mixes the superclass hash with the code's hash using the multiplier 31, so equal
		// instances, which also match on code, get equal hashes.
		return 31 * super.hashCode() + code.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		return super.equals(obj) && code.equals(((JavaScript) obj).code);
	}
}
