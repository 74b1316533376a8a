/*
 * Stand-in for the Exalead Search API client class Category, which can't be had: a category of a
 * hit (a facet value) with its infos and sub-categories.
 */
package com.exalead.searchapi.xmlv10.client;

import java.util.List;
import java.util.Map;

public class Category {

	private final String title;
	private final Map<String, String> infos;
	private final List<Category> categories;

	Category(String title, Map<String, String> infos, List<Category> categories) {
		this.title = title;
		this.infos = infos;
		this.categories = categories;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * The infos of the category by name, such as "path" and "count".
	 */
	public Map<String, String> getInfos() {
		return infos;
	}

	public List<Category> getCategories() {
		return categories;
	}
}
