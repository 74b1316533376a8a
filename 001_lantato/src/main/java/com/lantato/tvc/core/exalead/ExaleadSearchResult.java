package com.lantato.tvc.core.exalead;

import java.util.LinkedList;
import java.util.List;

/**
 * Hits in the order the search answer returned them.
 */
public class ExaleadSearchResult {

	private final List<ExaleadHit> hits;
	
	public ExaleadSearchResult() {
		hits = new LinkedList<ExaleadHit>();
	}
	
	public List<ExaleadHit> getHits() {
		return hits;
	}
	
	public void addHit(ExaleadHit h) {
		hits.add(h);
	}
	
}
