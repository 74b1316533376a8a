/*
 * Base for tags that write HTML through the writer owned by an enclosing HtmlWriterProviderTag.
 * reset is called from the constructor and again in doFinally. Subclasses override it to clear
 * their per-use state even when the body throws.
 */
package com.lantato.tvc.core.taglib;

import com.lantato.tvc.core.html.io.HtmlWriter;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;
import javax.servlet.jsp.tagext.TryCatchFinally;

public abstract class UseHtmlWriterTag extends TagSupport implements TryCatchFinally {

	private static final long serialVersionUID = 1L;

	public UseHtmlWriterTag() {
		reset();
	}

	protected HtmlWriter getHtmlWriter() throws JspException {
		// Finds the nearest enclosing provider at any depth, not only the direct parent. Without
		// one the tag cannot render and fails.
		HtmlWriterProviderTag parent = (HtmlWriterProviderTag) findAncestorWithClass(this, HtmlWriterProviderTag.class);
		if (parent == null) {
			throw new JspException("Tag position invalid");
		}
		return parent.getHtmlWriter();
	}

	public void doCatch(Throwable t) throws Throwable {
		// Rethrows unchanged, so catching has no effect beyond letting doFinally run.
		throw t;
	}

	public void doFinally() {
		reset();
	}

	protected void reset() {

	}
}
