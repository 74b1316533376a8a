/*
 * An ordered container of toolbar items forming one row.
 */
package com.lantato.tvc.core.gui.toolbar;

public interface ToolbarRow extends Container<ToolbarItem> {
	// Tag interface
}
