/*
 * Stand-in for the Exalead Search API client class SearchClientFactory, which can't be had.
 */
package com.exalead.searchapi.xmlv10.client;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

public final class SearchClientFactory {

	private SearchClientFactory() {
	}

	/**
	 * Returns a client of the search service at the given URL; see {@link SearchClient} for what it
	 * reads there. The version and config are not needed by the stand-in.
	 */
	public static SearchClient createSearchClient(String url, SearchAPIVersion version, Properties config)
			throws MalformedURLException {
		return new SearchClient(new URL(url));
	}
}
