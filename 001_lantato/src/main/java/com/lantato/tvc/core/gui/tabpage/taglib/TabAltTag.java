package com.lantato.tvc.core.gui.tabpage.taglib;

import com.lantato.tvc.core.gui.tabpage.Tab;

/**
 * <code>TabAltTag</code><BR>
 * <BR>
 * Describes the content of the {@link TabTag}. Must be a descendant of a
 * {@link TabTag}.<BR>
 * <BR>
 * The content of the tag will be rendered as the alt tag of the tab.
 */
public class TabAltTag
	extends SetTabPropertyTag {

	private static final long serialVersionUID = 1L;

	public TabAltTag() {
		super();
	}

	@Override
	protected void setProperty(Tab tab, String value) {
		// Receives the trimmed, non-blank body text.
		tab.setAlt(value);
	}
}
