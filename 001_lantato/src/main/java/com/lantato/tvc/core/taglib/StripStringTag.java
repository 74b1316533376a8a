/*
 * Writes its trimmed body text, cut to at most size characters with an optional suffix appended
 * when cutting happens.
 */
package com.lantato.tvc.core.taglib;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

public class StripStringTag extends PooledBodyTagSupport {

	private static final long serialVersionUID = 1L;

	private int size = -1;
	private String suffix;

	public void setSize(int size) {
		this.size = size;
	}

	public int getSize() {
		return size;
	}

	public String getSuffix() {
		return suffix;
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	@Override
	public int _doStartTag() throws JspException {
		// Buffers the body so _doEndTag can read and rewrite it instead of it going straight to
		// the page.
		return EVAL_BODY_BUFFERED;
	}

	@Override
	public int _doEndTag() throws JspException {
		String s = bodyContent.getString().trim();

		String text = s;
		// The default size of -1, or zero, disables truncation. For example, size 5, suffix "..."
		// and body "  Hello World " give "Hello...".
		if (size > 0 && text.length() > size) {
			text = text.substring(0, size);

			if (suffix != null) {
				text += suffix;
			}
		}

		JspWriter out = pageContext.getOut();
		try {
			out.write(text);
		} catch (IOException ioe) {
			throw new JspException();
		}
		return EVAL_PAGE;
	}
}
