/*
 * Entry point for a paged search using skip and limit; the Factory always returns a new
 * SearchExecutor.
 */
package com.lantato.tvc.core.search.api;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.search.executor.SearchExecutor;

public interface Search {

	Result search(int skip, int limit, Criteria criteria) throws TVCException;

	static class Factory {

		public static Search newInstance() {
			return new SearchExecutor();
		}
	}
}
