package com.lantato.tvc.core.html;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;

/**
 * Used as a wrapper around some plain text to be included in an HTML page.
 * No escaping/conversion of the content is done.
 */

public final class Text
implements HtmlProvider
{
	/**
	 * The text is never null and never changes, so one instance can be shared.
	 */
	private final String text;

	public Text(char[] text) {
		// A null array throws a NullPointerException when its length is read.
		this(text, 0, text.length);
	}
	public Text(char[] text, int off, int len) {
		// The offset and length must lie within the array, or the String constructor throws.
		this(new String(text, off, len));
	}
	public Text(String text) {
		// Null is rejected here, so the other methods never check for it.
		if(text==null)throw new NullPointerException();
		this.text=text;
	}
	public Text(StringBuffer text) {
		this(text.toString());
	}

	// HtmlProvider

	@Override
	public Object clone() {return this;}

	@Override
	public boolean equals(Object object) {
		// Two Text objects are equal when their strings are equal, which matches hashCode.
		if(object instanceof Text)
			return text.equals(((Text)object).text);
		return false;
	}

	@Override
	public String getHtml() {
		return text;
	}

	@Override
	public void getHtml(JspWriter out) throws IOException {
		// The text is printed as given, with no HTML escaping.
		out.print(text);
	}

	@Override
	public void getHtml(StringBuffer appendTo) {
		appendTo.append(text);
	}

	public String getText() {
		return text;
	}

	@Override
	public int hashCode() {
		return text.hashCode();
	}

	@Override
	public String toString() {
		return getHtml();
	}
}
