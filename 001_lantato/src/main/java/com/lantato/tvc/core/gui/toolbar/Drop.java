package com.lantato.tvc.core.gui.toolbar;

import java.util.List;

/** A drop exists on the toolbar where additional widgets (forms, etc.) can be included. */
public interface Drop extends ToolbarItem {

	/** @return The drop content. */
	String getContent();

	/** Set the drop content. Manipulate this string to add forms, etc. */
	void setContent(String content);

	/** @return The drop position. */
	DropPosition getDropPosition();

	/** Set the drop position. */
	void setDropPosition(DropPosition position);

	/** @return The event that causes the drop. */
	OpenOn getOpenOn();

	/** Set the event that causes the drop. */
	void setOpenOn(OpenOn opensOn);

	/** @return The additional class names. */
	List<String> getDropClasses();

	/** Add in the given class name. */
	void addDropClass(String className);

	/** @return True if drop content is created on load. */
	boolean isCreateDropOnLoad();

	/** Set if the drop content is created on load. */
	void setCreateDropOnLoad(boolean preRender);

	/**
	 * Browser event that opens a drop; toString gives the lower-case value used on the client.
	 */
	public static enum OpenOn {

		CLICK("click"),
		HOVER("hover"),
		FOCUS("focus"),
		ALWAYS("always");

		private final String value;

		private OpenOn(String value) {
			this.value = value;
		}

		@Override
		public String toString() {
			return value;
		}
	}

	/**
	 * Where a drop opens relative to its item; toString gives the space-separated form, such as
	 * "left top".
	 */
	public static enum DropPosition {

		LEFT_TOP("left top"),
		LEFT_MIDDLE("left middle"),
		LEFT_BOTTOM("left bottom"),
		BOTTOM_LEFT("bottom left"),
		BOTTOM_CENTER("bottom center"),
		BOTTOM_RIGHT("bottom right"),
		RIGHT_BOTTOM("right bottom"),
		RIGHT_MIDDLE("right middle"),
		RIGHT_TOP("right top"),
		TOP_LEFT("top left"),
		TOP_RIGHT("top right"),
		TOP_CENTER("top center");

		private final String value;

		private DropPosition(String value) {
			this.value = value;
		}

		@Override
		public String toString() {
			return value;
		}
	}
}
