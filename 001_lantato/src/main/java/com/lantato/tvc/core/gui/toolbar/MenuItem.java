package com.lantato.tvc.core.gui.toolbar;

/**
 * Toolbar entry that opens a menu.
 */
public interface MenuItem extends ToolbarItem {

	/**
	 * Set the menu on this item.
	 */
	public void setMenu(Menu menu);

	/**
	 * Return the menu on this item, can be null.
	 */
	public Menu getMenu();
}
