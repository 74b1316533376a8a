/*
 * Implements Search by passing page, page size and criteria unchanged to the provider that
 * SearchProvider.Factory.get() returns. That provider is looked up again on every call, and its
 * result is returned as is.
 */
package com.lantato.tvc.core.search.executor;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.search.api.Criteria;
import com.lantato.tvc.core.search.api.Result;
import com.lantato.tvc.core.search.api.Search;
import com.lantato.tvc.core.search.api.SearchProvider;

/**
 * The executor for a Search.
 * 
 */
public class SearchExecutor implements Search {

	@Override
	public Result search(int page, int pageSize, Criteria criteria) throws TVCException {
		return SearchProvider.Factory.get().performSearch(page, pageSize, criteria);
	}

}
