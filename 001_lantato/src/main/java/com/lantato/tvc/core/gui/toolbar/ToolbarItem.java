package com.lantato.tvc.core.gui.toolbar;

/**
 * Marks items that may be placed directly in a toolbar row or group.
 */
public interface ToolbarItem extends Item {
	// Tag interface
}
