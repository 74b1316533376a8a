package com.lantato.tvc.core.search;

import static org.junit.Assert.assertEquals;

import com.lantato.tvc.core.db.dataset.loader.impl.DataLoaderContextImpl;
import com.lantato.tvc.core.db.dataset.loader.impl.DataLoaderImpl;
import com.lantato.tvc.core.db.dataset.loader.impl.ExaleadQuery;
import com.lantato.tvc.core.search.api.Criteria;
import com.lantato.tvc.core.search.api.Hit;
import com.lantato.tvc.core.search.api.Result;
import com.lantato.tvc.core.search.api.SearchProvider;
import com.lantato.tvc.core.util.junit.TxContextRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * A search data set turns its criterions into search criteria; a search provider of the test's
 * own, holding a small index, evaluates them.
 */
@RunWith(TxContextRunner.class)
public class SearchCriteriaTest {

	/** id, weight, type */
	private static final String[][] INDEX = { { "a", "1", "Part" }, { "b", "3", "Part" }, { "c", "4", "Assembly" }, { "d", "5", "Part" } };

	@After
	public void uninstall() {
		SearchProvider.Factory.install(null);
	}

	@Test
	public void dataSetRowsAreTheHitsMatchingItsCriteria() throws Exception {
		SearchProvider.Factory.install(new IndexProvider());
		ExaleadQuery query = new ExaleadQuery();
		query.addCriterion(criterion("weight", ExaleadQuery.Operator.BETWEEN, "2", "5"));
		query.addCriterion(criterion("type", ExaleadQuery.Operator.EQUAL, "Part"));

		String[] ids = DataLoaderImpl.getObjectIds(query.load(new DataLoaderContextImpl()));

		assertEquals(Arrays.asList("b", "d"), Arrays.asList(ids));
	}

	private static ExaleadQuery.Criterion criterion(String field, ExaleadQuery.Operator operator, Object... values) {
		ExaleadQuery.Criterion c = new ExaleadQuery.Criterion();
		c.setField(field);
		c.setOperator(operator);
		c.addValues(Arrays.asList(values));
		return c;
	}

	private static class IndexProvider implements SearchProvider {

		public Result performSearch(int skip, int size, Criteria criteria) {
			final List<Hit> hits = new ArrayList<Hit>();
			for (final String[] doc : INDEX) {
				if (matches(doc, criteria)) {
					hits.add(new Hit() {
						public String getId() {
							return doc[0];
						}
					});
				}
			}
			return new Result() {
				public List<Hit> getHits() {
					return hits;
				}

				public int getCount() {
					return hits.size();
				}

				public int getTotalCount() {
					return hits.size();
				}

				public long getExecTime() {
					return 0;
				}
			};
		}

		private static boolean matches(String[] doc, Criteria criteria) {
			for (Criteria.Criterion c : criteria.getCriterionList()) {
				String value = "weight".equals(c.getField()) ? doc[1] : doc[2];
				if (c instanceof Criteria.Between) {
					double v = Double.parseDouble(value);
					Criteria.Between b = (Criteria.Between) c;
					if (v < Double.parseDouble((String) b.getFrom()) || v > Double.parseDouble((String) b.getTo())) {
						return false;
					}
				} else if (c instanceof Criteria.Equal && !value.equals(((Criteria.Equal) c).getValue())) {
					return false;
				}
			}
			return true;
		}
	}
}
