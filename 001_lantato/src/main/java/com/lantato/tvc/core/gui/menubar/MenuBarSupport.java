/*
 * Lets an object hold one MenuBar, read and replaced through its accessors.
 */
package com.lantato.tvc.core.gui.menubar;

public interface MenuBarSupport {

	public MenuBar getMenuBar();
	public void setMenuBar(MenuBar menuBar);
	
}
