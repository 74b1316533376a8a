/*
 * Stand-in for the Exalead Search API client class SearchQuery, which can't be had.
 */
package com.exalead.searchapi.xmlv10.client;

public class SearchQuery {

	private final String query;
	private String language;
	private int resultsSetLength = 10;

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
}
