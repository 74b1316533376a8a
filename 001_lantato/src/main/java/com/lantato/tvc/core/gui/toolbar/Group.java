package com.lantato.tvc.core.gui.toolbar;

/**
 * Toolbar item that holds other toolbar items and lays them out in one direction.
 */
public interface Group extends Container<ToolbarItem>, ToolbarItem {

	/** Set the direction of the group (this is orientation of the items). */
	void setDirection(Direction direction);

	/** @return The direction of the group. */
	Direction getDirection();

	/**
	 * Flag to indicate if the texts of included items should be shown. Not
	 * applicable for items that have no text.
	 */
	void setShowText(boolean showText);

	boolean isShowText();

	/** The direction enumeration. */
	public static enum Direction {
		VERTICAL, HORIZONTAL;

		@Override
		public String toString() {
			// Client-side value is lower case, so HORIZONTAL becomes "horizontal".
			return super.toString().toLowerCase();
		}
	}
}
