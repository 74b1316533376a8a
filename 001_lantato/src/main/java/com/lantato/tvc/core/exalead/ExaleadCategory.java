/*
 * An immutable facet entry of a search hit: its full path under its group, its title and its hit
 * count.
 */
package com.lantato.tvc.core.exalead;

public class ExaleadCategory {

	private final String path;
	private final String title;
	private final int value;
	
	public ExaleadCategory(String path, String title, int value) {
		this.path	= path;
		this.title	= title;
		this.value	= value;
	}
	
	public String getPath() {
		return path;
	}
	
	public String getTitle() {
		return title;
	}
	
	public int getValue() {
		return value;
	}
	
}
