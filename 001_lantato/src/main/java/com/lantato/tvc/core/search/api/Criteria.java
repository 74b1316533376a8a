/*
 * Describes a search as a collection of field criteria plus an optional sort field and order, with
 * nested interfaces for equality, inequality, comparison, range and membership tests. Builder
 * accumulates criteria into a CriteriaImpl and returns that same instance from build. Later add or
 * sort calls on the builder therefore change criteria that have already been built.
 */
package com.lantato.tvc.core.search.api;

import com.lantato.tvc.core.search.criteria.CriteriaImpl;
import com.lantato.tvc.log4j.Logger;

import java.util.Collection;

public interface Criteria {

	void addCriterion(Criterion criterion);

	Collection<Criterion> getCriterionList();

	void setSorting(String field, SortOrder order);

	String getSortField();

	SortOrder getSortOrder();

	public static class Builder {

		private static final Logger logger = Logger.getLogger(Builder.class);

		private final Criteria criteria = new CriteriaImpl();

		public Builder add(Criterion criterion) {
			this.criteria.addCriterion(criterion);
			return this;
		}

		public Builder sort(String field, SortOrder order) {
			this.criteria.setSorting(field, order);
			return this;
		}

		public Criteria build() {
			logger.debug(criteria);
			return criteria;
		}
	}

	interface Criterion {

		String getField();
	}

	interface Equal extends Criterion {

		Object getValue();
	}

	interface NotEqual extends Criterion {

		Object getValue();
	}

	interface GreaterThan extends Criterion {

		Object getValue();
	}

	interface LessThan extends Criterion {

		Object getValue();
	}

	interface Between extends Criterion {

		Object getFrom();

		Object getTo();
	}

	interface In extends Criterion {

		Collection<Object> getValues();
	}
}
