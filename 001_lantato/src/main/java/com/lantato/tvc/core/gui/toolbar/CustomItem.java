package com.lantato.tvc.core.gui.toolbar;

/**
 * Toolbar item rendered on the client by a JavaScript class instead of by built-in markup.
 */
public interface CustomItem extends ToolbarItem {

	/** @return The name of the JavaScript class to create an instance of. */
	String getJsClass();

	/**
	 * Set the name of the JavaScript class to create an instance of. This class
	 * is created in the context of the toolbar, it is assumed the JavaScript
	 * class has a constructor accepting a jQuery object.
	 */
	void setJsClass(String jsClass);

}
