package com.lantato.tvc.core.gui.toolbar;

/**
 * Toolbar item that acts on click through a script, a link, or both.
 */
public interface Button extends ToolbarItem {

	/** @return The onclick script of this button, can be null. */
	String getOnClick();

	/** Set the onclick script of this button. Can be null. */
	void setOnClick(String onClick);

	/** @return The href value of this button, can be null. */
	String getHref();

	/** Set the href value of this button. Can be null. */
	void setHref(String href);
}
