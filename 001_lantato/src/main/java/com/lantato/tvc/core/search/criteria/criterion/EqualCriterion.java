/*
 * Equality criterion; SingleValueCriterion stores the field and value, and this class adds only
 * its type and toString.
 */
package com.lantato.tvc.core.search.criteria.criterion;

import com.lantato.tvc.core.search.api.Criteria;

public class EqualCriterion extends SingleValueCriterion implements Criteria.Equal {

	public EqualCriterion(String field, Object value) {
		super(field, value);
	}

	@Override
	public String toString() {
		return "Equal [field=" + getField() + ", value=" + getValue() + "]";
	}

}
