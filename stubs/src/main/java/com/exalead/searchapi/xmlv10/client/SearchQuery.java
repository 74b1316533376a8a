/*
 * Stand-in for the Exalead Search API client class SearchQuery, which can't be had.
 */
package com.exalead.searchapi.xmlv10.client;

public class SearchQuery {

	private final String query;
	private String language;
	private int resultsSetLength = 10;
	private String sortField;
	private boolean sortAscending;

	public SearchQuery(String query) {
		this.query = query;
	}

	public String getQuery() {
		return query;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public int getResultsSetLength() {
		return resultsSetLength;
	}

	/**
	 * The most hits an answer holds, 10 if not set.
	 */
	public void setResultsSetLength(int resultsSetLength) {
		this.resultsSetLength = resultsSetLength;
	}

	/**
	 * Orders the hits by the given field, ascending or descending; not set, they come in the order
	 * of the index.
	 */
	public void setSort(String field, boolean ascending) {
		this.sortField = field;
		this.sortAscending = ascending;
	}

	String getSortField() {
		return sortField;
	}

	boolean isSortAscending() {
		return sortAscending;
	}
}
