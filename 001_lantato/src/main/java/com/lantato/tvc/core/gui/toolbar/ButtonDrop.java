package com.lantato.tvc.core.gui.toolbar;

/**
 * Drop whose button runs its own script on click, on top of opening the drop.
 */
public interface ButtonDrop extends Drop {

	/**
	 * @return The string containing the script to execute when the dropdown
	 *         button is clicked. This script is put directly in the onclick
	 *         attribute of the dropdown.
	 */
	public String getOnClick();

	/**
	 * Set the script to execute when the dropdown button is clicked. This
	 * string is put directly in the onclick attribute of the dropdown.
	 */
	public void setOnClick(String onClick);
}
