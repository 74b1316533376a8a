package com.lantato.tvc.core.gui.menubar.taglib;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Base tag for adding content to the enclosing <code>MenuBarTag</code>.
 * 
 *
 */
public abstract class AddMenuBarContentTag extends TagSupport {
	private static final long serialVersionUID = 1L;

	@Override
	public final int doStartTag() throws JspException {
		// The body is not evaluated
		return SKIP_BODY;
	}

	@Override
	public final int doEndTag() throws JspException {
		// Outside an enclosing MenuBarTag the tag outputs nothing and adds nothing.
		MenuBarTag parent = (MenuBarTag)findAncestorWithClass(this, MenuBarTag.class);
		if (parent != null) {
			addContent(parent);
		}
		// Content is added at the end tag, so attributes are already set when populate runs.
		return EVAL_PAGE;
	}
	
	/**
	 * Adds the content to the enclosing <code>MenuBarTag</code>.
	 * 
	 * @param parent The enclosing menu bar tag.
	 */
	protected abstract void addContent(MenuBarTag parent);
}
