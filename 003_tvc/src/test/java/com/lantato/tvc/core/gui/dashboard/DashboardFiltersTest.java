package com.lantato.tvc.core.gui.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lantato.tvc.core.gui.dashboard.xml.DashboardDefRuleSet;
import com.lantato.tvc.core.util.junit.TVCRunner;
import com.lantato.tvc.core.xml.digester.DigesterUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * A dashboard built from its definition gets the columns of its layout, and its filters include or
 * exclude values as their defaults say.
 */
@RunWith(TVCRunner.class)
public class DashboardFiltersTest {

	@Test
	public void layoutAndDefaultFilterValues() throws Exception {
		DashboardDef def = DigesterUtils.parse(new DashboardDef("Parts", new Date()), new DashboardDefRuleSet(),
				getClass().getResource("Dashboard.xml"));
		Dashboard d = new Dashboard(null, def);
		// The columns come from the layout applied here: two columns whose weights add to exactly
		// 3.0.
		d.applyColumnLayout(def.getLayout());
		assertEquals(2, d.getColumns().size());
		assertEquals(3.0, d.getTotalWeight(), 0.0);

		List<FilterDef> filters = def.getFilters();
		Locale en = Locale.ENGLISH;
		// Only the default includes are included
		assertTrue(FilterUtils.addFilterValue(d, en, filters.get(0), "Release", null));
		assertFalse(FilterUtils.addFilterValue(d, en, filters.get(0), "Preliminary", null));
		// Everything but the default excludes is included
		assertTrue(FilterUtils.addFilterValue(d, en, filters.get(1), "Part", null));
		assertFalse(FilterUtils.addFilterValue(d, en, filters.get(1), "Document", null));
		// Without defaults every value is included
		assertTrue(FilterUtils.addFilterValue(d, en, filters.get(2), "creator", null));
		assertTrue(d.hasFiltersDefault());

		List<String> labels = new ArrayList<String>();
		for (Filter f : d.getFilters(en)) {
			labels.add(f.getKey());
		}
		assertEquals("[State, Type, Owner]", labels.toString());
	}
}
