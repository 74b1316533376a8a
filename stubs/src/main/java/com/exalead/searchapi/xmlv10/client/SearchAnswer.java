/*
 * Stand-in for the Exalead Search API client class SearchAnswer, which can't be had: the answer to
 * a query.
 */
package com.exalead.searchapi.xmlv10.client;

import java.util.List;

public class SearchAnswer {

	private final List<Hit> hits;

	SearchAnswer(List<Hit> hits) {
		this.hits = hits;
	}

	/**
	 * The hits in the order of the index.
	 */
	public List<Hit> getHits() {
		return hits;
	}
}
