package com.lantato.tvc.structurebrowser.card.list;

import java.util.ArrayList;
import java.util.List;

/**
 * An entry of a list page: an icon, rows of text and the actions offered on it.
 */
public abstract class Item {

	private String iconSrc;
	/**
	 * Both lists are final and created here, so getRows and getActions never return null and a new
	 * item has no rows or actions.
	 */
	private final List<ItemRow> rows = new ArrayList<ItemRow>();
	private final List<ItemAction> actions = new ArrayList<ItemAction>();

	public void setIconSrc(String iconSrc) {
		this.iconSrc = iconSrc;
	}

	public String getIconSrc() {
		return iconSrc;
	}

	/**
	 * Returns the live list; rows added to it belong to this item.
	 */
	public List<ItemRow> getRows() {
		return rows;
	}

	/**
	 * Returns the live list; actions added to it belong to this item.
	 */
	public List<ItemAction> getActions() {
		return actions;
	}
}
