package com.lantato.tvc.structurebrowser.card.list;

/**
 * An action of a list item: an icon with a title that runs a piece of JavaScript when clicked.
 */
public class ItemAction {

	private String iconSrc;
	private String iconTitle;
	private String javascript;

	public void setIconSrc(String iconSrc) {
		this.iconSrc = iconSrc;
	}

	public String getIconSrc() {
		return iconSrc;
	}

	public void setIconTitle(String iconTitle) {
		this.iconTitle = iconTitle;
	}

	public String getIconTitle() {
		return iconTitle;
	}

	/**
	 * Stored as given; the action runs this script when its icon is clicked.
	 */
	public void setJavascript(String javascript) {
		this.javascript = javascript;
	}

	public String getJavascript() {
		return javascript;
	}
}
