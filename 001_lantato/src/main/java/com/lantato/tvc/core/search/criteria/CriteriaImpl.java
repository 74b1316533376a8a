/*
 * Holds one search request: criteria kept in the order they were added, plus a single sort field
 * and sort order. Callers fill it through addCriterion and setSorting and read it back through the
 * Criteria getters.
 */
package com.lantato.tvc.core.search.criteria;

import com.lantato.tvc.commons.lang.StringUtils;
import com.lantato.tvc.core.search.api.Criteria;
import com.lantato.tvc.core.search.api.SortOrder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class CriteriaImpl implements Criteria {

	private Collection<Criterion> criterionList;
	private String sortField;
	private SortOrder sortOrder;

	public CriteriaImpl() {
		super();
		this.criterionList = new ArrayList<Criterion>();
	}

	@Override
	public void addCriterion(Criterion criterion) {
		criterionList.add(criterion);
	}

	@Override
	public Collection<Criterion> getCriterionList() {
		// Returns a read-only view, not a copy, so criteria added later through addCriterion still
		// show up in a view obtained earlier.
		return Collections.unmodifiableCollection(criterionList);
	}

	/**
	 * Each call replaces both values together; until the first call, getSortField and getSortOrder
	 * return null.
	 */
	@Override
	public void setSorting(String field, SortOrder sortOrder) {
		sortField = field;
		this.sortOrder = sortOrder;
	}

	@Override
	public String getSortField() {
		return sortField;
	}

	@Override
	public SortOrder getSortOrder() {
		return sortOrder;
	}

	@Override
	public String toString() {
		return "CriteriaImpl [criterionList=\n" + StringUtils.join(criterionList, "\n") + "\n"
				+ ", sortField=" + sortField + ", sortOrder=" + sortOrder + "]";
	}

}
