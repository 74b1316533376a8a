package com.lantato.tvc.core.gui.tabpage.taglib;

import com.lantato.tvc.core.gui.tabpage.Tab;

/**
 * <code>TabLabelTag</code><BR>
 * <BR>
 * Sets the Label of a {@link TabTag}.<BR>
 * Must be a child of a {@link TabTag}.<BR>
 * <BR>
 * The content of the tag will be rendered as the label parameter of the tab.
 */
public class TabLabelTag
	extends SetTabPropertyTag {

	private static final long serialVersionUID = 1L;

	public TabLabelTag() {
		super();
	}

	@Override
	protected void setProperty(Tab tab, String value) {
		// Receives the trimmed, non-blank body text.
		tab.setLabel(value);
	}
}
