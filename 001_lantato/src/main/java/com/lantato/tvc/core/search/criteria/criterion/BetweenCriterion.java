/*
 * Criterion that pairs a field with a lower and an upper bound value. Both bounds are stored as
 * given, can be replaced later through the setters, and are printed by toString.
 */
package com.lantato.tvc.core.search.criteria.criterion;

import com.lantato.tvc.core.search.api.Criteria;

public class BetweenCriterion extends BaseCriterion implements Criteria.Between {

	private Object from;
	private Object to;

	public BetweenCriterion(String field, Object from, Object to) {
		super(field);
		this.from = from;
		this.to = to;
	}

	@Override
	public Object getFrom() {
		return from;
	}

	public void setFrom(Object from) {
		this.from = from;
	}

	@Override
	public Object getTo() {
		return to;
	}

	public void setTo(Object to) {
		this.to = to;
	}

	@Override
	public String toString() {
		return "Between [field=" + getField() + ", from=" + from + ", to=" + to
				+ "]";
	}

}
