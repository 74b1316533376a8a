/*
 * Base class for tags whose trimmed body text is written into the Tab of the nearest enclosing
 * TabTag; subclasses choose which property gets the value.
 */
package com.lantato.tvc.core.gui.tabpage.taglib;

import com.lantato.tvc.core.gui.tabpage.Tab;
import com.lantato.tvc.core.taglib.PooledBodyTagSupport;
import com.lantato.tvc.core.util.StringUtils;

import javax.servlet.jsp.JspException;

/**
 * <code>SetTabPropertyTag</code><BR>
 * <BR>
 * Abstract base class for tab properties.
 */
public abstract class SetTabPropertyTag
	extends PooledBodyTagSupport {

	private static final long serialVersionUID = 1L;

	protected abstract void setProperty(Tab tab, String value);

	@Override
	protected final int _doEndTag()
		throws JspException {
		String s = getBodyContent().getString();
		// A blank body, or a tag with no enclosing TabTag, leaves the tab unchanged.
		if (!StringUtils.isOnlyWhitespaceOrEmpty(s)) {
			TabTag tag = (TabTag) findAncestorWithClass(this, TabTag.class);
			if (tag != null) {
				setProperty(tag.getTab(), s.trim());
			}
		}
		return super._doEndTag();
	}
}
