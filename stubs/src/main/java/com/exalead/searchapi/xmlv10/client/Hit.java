/*
 * Stand-in for the Exalead Search API client class Hit, which can't be had: one document found.
 */
package com.exalead.searchapi.xmlv10.client;

import java.util.Map;

public class Hit {

	private final String url;
	private final Map<String, Category> categoryGroups;

	Hit(String url, Map<String, Category> categoryGroups) {
		this.url = url;
		this.categoryGroups = categoryGroups;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * Returns the category group of the given name (its categories are the top categories of the
	 * group), or null.
	 */
	public Category getCategoryGroup(String name) {
		return categoryGroups.get(name);
	}
}
