package com.lantato.tvc.core.gui.toolbar;

/** A command is a single menu item. */
public interface Command extends MenuComponent {

	/** @return The onclick script of this command, can be null. */
	String getOnClick();

	/** Set the onclick script of this command. Can be null. */
	void setOnClick(String onClick);

	/** @return The href value of this command, can be null. */
	String getHref();

	/** Set the href value of this command. Can be null. */
	void setHref(String href);
}
