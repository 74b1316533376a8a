package com.lantato.tvc.core.exalead;

import java.util.LinkedList;
import java.util.List;

/**
 * Hits in the order the search answer returned them.
 */
public class ExaleadSearchResult {

	private final List<ExaleadHit> hits;
	private int totalCount;
	
	public ExaleadSearchResult() {
		hits = new LinkedList<ExaleadHit>();
	}
	
	public List<ExaleadHit> getHits() {
		return hits;
	}
	
	public void addHit(ExaleadHit h) {
		hits.add(h);
	}
	
	/**
	 * How many documents match the query, also those beyond the hits asked for.
	 */
	public int getTotalCount() {
		return totalCount;
	}
	
	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}
	
}
