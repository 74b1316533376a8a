/*
 * Criterion for field values above the given one; SingleValueCriterion holds field and value, this
 * class adds type and toString.
 */
package com.lantato.tvc.core.search.criteria.criterion;

import com.lantato.tvc.core.search.api.Criteria;

public class GreaterThanCriterion extends SingleValueCriterion implements Criteria.GreaterThan {

	public GreaterThanCriterion(String field, Object value) {
		super(field, value);
	}

	@Override
	public String toString() {
		return "GreaterThan [field=" + getField() + ", value=" + getValue() + "]";
	}

}
