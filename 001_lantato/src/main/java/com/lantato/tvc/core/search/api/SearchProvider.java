/*
 * Backend that performs paged searches, held as one process-wide instance in a volatile field:
 * install must run before get, which otherwise throws IllegalStateException.
 */
package com.lantato.tvc.core.search.api;

import com.lantato.tvc.core.TVCException;

public interface SearchProvider {

	Result performSearch(int skip, int size, Criteria criteria) throws TVCException;

	static class Factory {

		private static volatile SearchProvider instance;

		public static SearchProvider get() {

			if (instance == null) {
				throw new IllegalStateException("No search provider is specified");
			}
			return instance;
		}

		public static void install(SearchProvider provider) {
			instance = provider;
		}
	}
}
