package com.lantato.tvc.core.gui.tabpage.taglib;

import com.lantato.tvc.core.gui.tabpage.Tab;

/**
 * <code>TabHrefTag</code><BR>
 * <BR>
 * Sets the URL of a {@link TabTag}. Must be a child of a {@link TabTag}. <BR>
 * <BR>
 * The content of the tag will be rendered as the URL parameter of the tab.
 */
public class TabHrefTag
	extends SetTabPropertyTag {

	private static final long serialVersionUID = 1L;

	public TabHrefTag() {
		super();
	}

	@Override
	protected void setProperty(Tab tab, String value) {
		// Receives the trimmed, non-blank body text.
		tab.setHref(value);
	}
}
