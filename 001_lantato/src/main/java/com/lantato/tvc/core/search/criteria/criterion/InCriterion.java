/*
 * Criterion matching a field against any value in a collection. The constructor stores the
 * caller's collection directly, replacing the initial empty list. addValue and addValues write
 * into that same collection, and getValues returns a read-only view of it.
 */
package com.lantato.tvc.core.search.criteria.criterion;

import com.lantato.tvc.core.search.api.Criteria;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class InCriterion extends BaseCriterion implements Criteria.In {

	private Collection<Object> values = new ArrayList<Object>();

	public InCriterion(String field, Collection<Object> values) {
		super(field);
		this.values = values;
	}

	@Override
	public Collection<Object> getValues() {
		return Collections.unmodifiableCollection(values);
	}

	public void addValues(Collection<Object> values) {
		this.values.addAll(values);
	}

	public void addValue(Object value) {
		this.values.add(value);
	}

	@Override
	public String toString() {
		return "In [field=" + getField() + ", values=" + values + "]";
	}

}
