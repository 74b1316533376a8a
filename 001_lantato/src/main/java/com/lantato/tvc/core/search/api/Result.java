/*
 * A page of search hits with its count, total matches and execution time.
 */
package com.lantato.tvc.core.search.api;

import java.util.List;

public interface Result {

	List<Hit> getHits();

	int getCount();

	int getTotalCount();

	long getExecTime();
}
