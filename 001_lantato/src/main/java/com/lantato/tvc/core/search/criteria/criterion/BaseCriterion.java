package com.lantato.tvc.core.search.criteria.criterion;

import com.lantato.tvc.core.search.api.Criteria;

/**
 * Base of all criteria: holds the name of the field searched on.
 */
public abstract class BaseCriterion implements Criteria.Criterion {

	private final String field;

	/**
	 * The field name is kept as given; null is not refused here.
	 */
	protected BaseCriterion(String field) {
		this.field = field;
	}

	@Override
	public String getField() {
		return field;
	}

}
