/*
 * Base for tags that write a transformed string to the page. At end-tag time it picks the text and
 * passes it through write, which calls formatString, the hook subclasses override to encode or
 * escape. The text comes from a scoped String attribute named by name, then the value attribute,
 * then the buffered body.
 */
package com.lantato.tvc.core.taglib;

import com.lantato.tvc.core.util.RequestUtils;

import java.io.IOException;

import javax.servlet.jsp.JspException;

/**
 * This tag is not meant to be used directly
 */
public abstract class StringFormatterTag extends PooledBodyTagSupport {

	private static final long serialVersionUID = 1L;

	private String name;
	private String scope;
	private String value;

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}

	public String getScope() {
		return scope;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	@Override
	public int _doEndTag() throws JspException {
		String val = null;
		if (name != null) {
			// A found attribute that is not a String is ignored, so lookup falls through to value
			// or the body.
			Object o = RequestUtils.lookup(pageContext, name, scope);
			if (o instanceof String) {
				val = (String) o;
			}
		}
		if (val == null) {
			val = value;
			if (val == null && bodyContent != null) {
				val = bodyContent.getString();
				bodyContent.clearBody();
			}
		}

		if (val != null) {
			try {
				write(val);
			} catch (IOException ioe) {
				// The original IOException is not attached to the JspException.
				throw new JspException("error writing data...");
			}
		}

		return EVAL_PAGE;
	}

	protected void write(String val) throws JspException, IOException {
		String formattedValue = formatString(val);
		// A subclass may return null from formatString to suppress output entirely.
		if (formattedValue != null) {
			pageContext.getOut().write(formattedValue);
		}
	}

	protected String formatString(String s) {
		return s;
	}
}
