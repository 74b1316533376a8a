package com.lantato.tvc.core.gui.toppanel.definition;

/**
 * Basic types of controls.
 */
public enum ControlType {

	/**
	 * e.g. a form view
	 */
	VIEW,

	/**
	 * no user-visible html, just some server action
	 */
	HIDDEN,

	/**
	 * opens a page in a popup window
	 */
	POPUP;
}
