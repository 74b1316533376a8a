/*
 * Builds a search from the configured criteria, runs it for one page of results and returns the
 * hit ids as a flat table of object ids with no relationship ids. Each criterion pairs a field, an
 * operator and a list of values that are resolved against the loader context only at load time.
 * Criteria and paging values are filled in through setters before load, and load only reads them.
 */
package com.lantato.tvc.core.db.dataset.loader.impl;

import com.lantato.tvc.commons.lang.StringUtils;
import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.db.dataset.loader.DataLoader;
import com.lantato.tvc.core.db.dataset.loader.DataLoaderContext;
import com.lantato.tvc.core.search.api.Criteria;
import com.lantato.tvc.core.search.api.Hit;
import com.lantato.tvc.core.search.api.Result;
import com.lantato.tvc.core.search.api.Search;
import com.lantato.tvc.core.search.criteria.Restrictions;
import com.lantato.tvc.core.table.FlatTableBean;
import com.lantato.tvc.core.table.TableBean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Loads object ids from a search built from the configured criterions.
 *
 */
public class ExaleadQuery implements DataLoader {
	
	/**
	 * The page size passed as the default to resolve, read once when the class loads from the
	 * system property tvc.core.search.pageSize, with 1000 as the fallback.
	 */
	private static final int PAGE_SIZE_DEFAULT = TVCSystem.getInstance().getIntegerProperty("tvc.core.search.pageSize", 1000);
	
	private final ResolvableValue page = new ResolvableValue();
	private final ResolvableValue pageSize = new ResolvableValue();
	/**
	 * Kept in insertion order; getCriterions exposes a read-only view, so additions must go
	 * through addCriterion.
	 */
	private final Collection<Criterion> criterions = new ArrayList<>();
	
	public Collection<Criterion> getCriterions() {
		return Collections.unmodifiableCollection(criterions);
	}
	
	public void addCriterion(Criterion criterion) {
		this.criterions.add(criterion);
	}

	public ResolvableValue getPage() {
		return page;
	}
	
	public void setPage(String page) {
		this.page.set(page);
	}
	
	public ResolvableValue getPageSize() {
		return pageSize;
	}
	
	public void setPageSize(String pageSize) {
		this.pageSize.set(pageSize);
	}

	@Override
	public TableBean<?> load(DataLoaderContext ctx) throws TVCException {
		Criteria.Builder builder = new Criteria.Builder();
		
		for (Criterion criterion : criterions) {
			String field = criterion.getField();
			
			Operator operator = criterion.getOperator();
			// Each operator takes its values by position: BETWEEN uses the first two as lower and
			// upper bound, IN passes every value, and the others use only the first. Example:
			// BETWEEN with values 10 and 20 adds between(field, "10", "20").
			switch (operator) {
				case BETWEEN:
					builder.add(Restrictions.between(field, criterion.getValueAtPos(ctx, 0), criterion.getValueAtPos(ctx, 1)));
					break;
					
				case GREATER_THAN:
					builder.add(Restrictions.greaterThan(field, criterion.getFirstValue(ctx)));
					break;
					
				case IN:
					builder.add(Restrictions.in(field, criterion.getValues(ctx)));
					break;
					
				case LESS_THAN:
					builder.add(Restrictions.lessThan(field, criterion.getFirstValue(ctx)));
					break;
					
				case NOT_EQUAL:
					builder.add(Restrictions.notEqual(field, criterion.getFirstValue(ctx)));
					break;
					
				case EQUAL:
				default:
					builder.add(Restrictions.equal(field, criterion.getFirstValue(ctx)));
					break;
			}
		}
		
		Criteria criteria = builder.build();
		// 0 and PAGE_SIZE_DEFAULT are passed to resolve as the page and size defaults, and only
		// that single page of hits is loaded.
		Result result = Search.Factory.newInstance().search(this.page.resolve(ctx, 0), this.pageSize.resolve(ctx, PAGE_SIZE_DEFAULT), criteria);
		FlatTableBean tableBean = ctx.newFlatTableBean();
		
		for (Hit hit : result.getHits()) {
			// Only the hit id is kept, stored as an object id with a null relationship id.
			tableBean.addTableData(null, hit.getId());
		}
		
		return tableBean;
	}
	
	/**
	 * One search condition; its values are stored unresolved and resolved against the context each
	 * time they are read.
	 */
	public static class Criterion {
		private String field;
		private final List<ResolvableValue> values = new ArrayList<>();
		private Operator operator;

		public String getField() {
			return field;
		}
		
		public void setField(String field) {
			this.field = field;
		}
		
		/**
		 * Resolves every stored value in order, so an empty value list gives an empty collection.
		 */
		public Collection<Object> getValues(DataLoaderContext ctx) {
			Collection<Object> resolved = new ArrayList<>();
			for (ResolvableValue value : values) {
				resolved.add(value.resolve(ctx));
			}
			return resolved;
		}
		
		public String getFirstValue(DataLoaderContext ctx) {
			return getValueAtPos(ctx, 0);
		}
		
		public String getValueAtPos(DataLoaderContext ctx, int pos) {
			// A position past the end gives null instead of throwing, so BETWEEN with a single
			// value gets a null upper bound.
			return pos < this.values.size() ? values.get(pos).resolve(ctx) : null;
		}
		
		public void addValue(Object value) {
			// Values whose string form is blank are skipped, so e.g. "  " never becomes a value;
			// others are stored as their string form.
			if (StringUtils.isNotBlank(String.valueOf(value))) {
				ResolvableValue resolvableValue = new ResolvableValue();
				resolvableValue.set(String.valueOf(value));
				this.values.add(resolvableValue);
			}
		}
		
		public void addValues(Collection<Object> values) {
			for (Object value : values) {
				addValue(value);
			}
		}
		
		public Operator getOperator() {
			return operator;
		}
		
		public void setOperator(Operator operator) {
			this.operator = operator;
		}
		
		@Override
		public String toString() {
			return "Criterion [field=" + field + ", operator=" + operator + ", values=" + values + "]";
		}
	}
	
	public enum Operator {
		EQUAL,
		NOT_EQUAL,
		GREATER_THAN,
		LESS_THAN,
		IN,
		BETWEEN;
		
		/**
		 * Matches hyphenated names case-insensitively, e.g. "Greater-Than" gives GREATER_THAN;
		 * null and any unknown text give EQUAL.
		 */
		public static Operator parse(String value) {
			if (value == null) return EQUAL;
			Operator operator;
			
			switch (value.toLowerCase()) {
				case "not-equal":
					operator = NOT_EQUAL;
					break;
				case "greater-than":
					operator = GREATER_THAN;
					break;
				case "less-than":
					operator = LESS_THAN;
					break;
				case "between":
					operator = BETWEEN;
					break;
				case "in":
					operator = IN;
					break;
				case "equal":
				default:
					operator = EQUAL;
					break;
			}
			
			return operator;
		}
	}
}
