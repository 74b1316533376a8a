/*
 * The top-level facet of one search hit, with its path and count, collecting sub-categories in
 * insertion order; getCategories returns the live list, so callers' changes show through.
 */
package com.lantato.tvc.core.exalead;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public class ExaleadCategoryGroup {
	
	private final String path;
	private final int value;
	private final List<ExaleadCategory> categories;
	
	public ExaleadCategoryGroup(String path, int value) {
		this.path 	= path;
		this.value 	= value;
		this.categories 	= new LinkedList<ExaleadCategory>();
	}
	
	public Collection<ExaleadCategory> getCategories() {
		return categories;
	}
	
	public void addCategory(ExaleadCategory category) {
		categories.add(category);
	}
	
	public String getPath() {
		return path;
	}
	
	public int getValue() {
		return value;
	}

}
