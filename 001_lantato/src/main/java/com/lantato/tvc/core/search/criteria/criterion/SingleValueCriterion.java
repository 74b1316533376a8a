package com.lantato.tvc.core.search.criteria.criterion;

/**
 * Base of the criteria that compare the field with one value.
 */
public abstract class SingleValueCriterion extends BaseCriterion {

	private final Object value;

	protected SingleValueCriterion(String field, Object value) {
		super(field);
		// The value may be of any type or null; it is not checked.
		this.value = value;
	}

	public Object getValue() {
		return value;
	}

}
