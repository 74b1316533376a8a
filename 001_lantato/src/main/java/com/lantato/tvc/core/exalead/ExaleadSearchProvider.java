package com.lantato.tvc.core.exalead;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.search.api.Criteria;
import com.lantato.tvc.core.search.api.Hit;
import com.lantato.tvc.core.search.api.Result;
import com.lantato.tvc.core.search.api.SearchProvider;
import com.lantato.tvc.core.search.api.SortOrder;
import com.lantato.tvc.core.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The search provider that {@link ExaleadPlugin} installs: the criteria become one Exalead query,
 * run by {@link ExaleadQuery}. The criteria read <code>field:"value"</code>,
 * <code>NOT field:"value"</code>, <code>field&gt;value</code>, <code>field&lt;value</code>,
 * <code>field&gt;=from field&lt;=to</code> and <code>(field:"a" OR field:"b")</code>, and a hit
 * has to match all of them.
 */
public class ExaleadSearchProvider implements SearchProvider {

	/**
	 * Asks for skip + size hits in the criteria's sort order and leaves out the first skip of them;
	 * the total count is the number of documents that match.
	 */
	@Override
	public Result performSearch(int skip, int size, Criteria criteria) throws TVCException {
		final long t0 = System.currentTimeMillis();
		// Asks for skip + size hits because the first skip are dropped here, not by the search.
		ExaleadQuery query = new ExaleadQuery(toQuery(criteria), skip + size);
		// Any sort order other than DESCENDING, null included, sorts ascending.
		query.setSort(criteria.getSortField(), criteria.getSortOrder() != SortOrder.DESCENDING);
		final ExaleadSearchResult result = query.evaluate();
		final List<ExaleadHit> found = result.getHits();
		final List<Hit> hits = new ArrayList<Hit>();
		// Starting at min(skip, found size) gives an empty page instead of an exception when fewer
		// than skip hits come back.
		for (final ExaleadHit h : found.subList(Math.min(skip, found.size()), found.size())) {
			hits.add(new Hit() {
				@Override
				public String getId() {
					return h.getOid();
				}
			});
		}
		// Measured after evaluation, so the time covers building and running the query.
		final long execTime = System.currentTimeMillis() - t0;
		return new Result() {
			@Override
			public List<Hit> getHits() {
				return hits;
			}

			@Override
			public int getCount() {
				// The number of hits on this page; getTotalCount gives the number of all matching
				// documents.
				return hits.size();
			}

			@Override
			public int getTotalCount() {
				return result.getTotalCount();
			}

			@Override
			public long getExecTime() {
				return execTime;
			}
		};
	}

	private static String toQuery(Criteria criteria) {
		StringBuilder q = new StringBuilder();
		for (Criteria.Criterion c : criteria.getCriterionList()) {
			String field = c.getField();
			if (c instanceof Criteria.Between) {
				// A missing bound leaves that side open.
				Object from = ((Criteria.Between) c).getFrom();
				Object to = ((Criteria.Between) c).getTo();
				if (from != null) {
					// A Between with both bounds null adds nothing.
					q.append(' ').append(field).append(">=").append(from);
				}
				if (to != null) {
					q.append(' ').append(field).append("<=").append(to);
				}
			} else if (c instanceof Criteria.GreaterThan) {
				q.append(' ').append(field).append('>').append(((Criteria.GreaterThan) c).getValue());
			} else if (c instanceof Criteria.LessThan) {
				q.append(' ').append(field).append('<').append(((Criteria.LessThan) c).getValue());
			} else if (c instanceof Criteria.NotEqual) {
				q.append(" NOT ").append(term(field, ((Criteria.NotEqual) c).getValue()));
			} else if (c instanceof Criteria.In) {
				List<String> terms = new ArrayList<String>();
				for (Object value : ((Criteria.In) c).getValues()) {
					terms.add(term(field, value));
				}
				q.append(" (").append(StringUtils.concat(terms, " OR ")).append(')');
			} else if (c instanceof Criteria.Equal) {
				q.append(' ').append(term(field, ((Criteria.Equal) c).getValue()));
			}
		}
		// Each criterion starts with a space, so the criteria are joined by spaces; trim drops the
		// leading one.
		return q.toString().trim();
	}

	private static String term(String field, Object value) {
		// For example, term("name", "A") gives name:"A".
		return field + ":\"" + value + "\"";
	}
}
