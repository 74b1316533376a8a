/*
 * Criterion for field values below the given one; SingleValueCriterion holds field and value, this
 * class adds type and toString.
 */
package com.lantato.tvc.core.search.criteria.criterion;

import com.lantato.tvc.core.search.api.Criteria;

public class LessThanCriterion extends SingleValueCriterion implements Criteria.LessThan {

	public LessThanCriterion(String field, Object value) {
		super(field, value);
	}

	@Override
	public String toString() {
		return "LessThan [field=" + getField() + ", value=" + getValue() + "]";
	}

}
