/*
 * Stand-in for the Exalead Search API client class SearchAnswer, which can't be had: the answer to
 * a query.
 */
package com.exalead.searchapi.xmlv10.client;

import java.util.List;

public class SearchAnswer {

	private final List<Hit> hits;
	private final int nhits;

	SearchAnswer(List<Hit> hits, int nhits) {
		this.hits = hits;
		this.nhits = nhits;
	}

	/**
	 * The hits in the order asked, else of the index.
	 */
	public List<Hit> getHits() {
		return hits;
	}

	/**
	 * How many documents match the query, also those beyond the results set length.
	 */
	public int getNhits() {
		return nhits;
	}
}
