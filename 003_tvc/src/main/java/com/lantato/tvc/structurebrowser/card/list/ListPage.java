package com.lantato.tvc.structurebrowser.card.list;

import com.lantato.tvc.core.gui.resource.ResourceContainable;
import com.lantato.tvc.core.gui.resource.Resources;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * A page showing a list of items, with a title and a message for an empty list. It is handed to
 * the view through the request.
 */
public class ListPage implements ResourceContainable {

	/**
	 * The request attribute the page is saved under.
	 */
	private static final String REQUEST_KEY = ListPage.class.getName();

	private String title;
	private String emptyMessage;
	/**
	 * The clear button shows unless it is turned off.
	 */
	private boolean showClearButton = true;
	/**
	 * Final, so the view reads the same list that items were added to.
	 */
	private final List<Item> items = new ArrayList<Item>();
	private final Resources resources = new Resources();

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setEmptyMessage(String emptyMessage) {
		this.emptyMessage = emptyMessage;
	}

	public String getEmptyMessage() {
		return emptyMessage;
	}

	public void setShowClearButton(boolean showClearButton) {
		this.showClearButton = showClearButton;
	}

	public boolean isShowClearButton() {
		return showClearButton;
	}

	/**
	 * Returns the live list; items added to it are shown on the page.
	 */
	public List<Item> getItems() {
		return items;
	}

	public Resources getResources() {
		return resources;
	}

	public void save(HttpServletRequest request) {
		// The key is the class name, so a request holds one page; saving another replaces the
		// first.
		request.setAttribute(REQUEST_KEY, this);
	}
}
