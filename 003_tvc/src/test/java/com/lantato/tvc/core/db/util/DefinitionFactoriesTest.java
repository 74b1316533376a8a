/*
 * Loads query, selection and expansion definitions from XML resources through their factories and
 * runs them against the parts that parts.mql creates, which parts-tidy.mql removes afterwards.
 * Results are read through the definitions' own alias or position lookups. Where the database may
 * return rows in any order, they are gathered into a TreeSet so that the comparison against a
 * fixed string does not depend on that order.
 */
package com.lantato.tvc.core.db.util;

import static org.junit.Assert.assertEquals;

import com.lantato.tvc.core.db.MQLUtils;
import com.lantato.tvc.core.db.util.expansion.Expansion;
import com.lantato.tvc.core.db.util.expansion.ExpansionFactory;
import com.lantato.tvc.core.db.util.query.Query;
import com.lantato.tvc.core.db.util.query.QueryFactory;
import com.lantato.tvc.core.db.util.selection.Selection;
import com.lantato.tvc.core.db.util.selection.SelectionFactory;
import com.lantato.tvc.core.util.junit.InitScript;
import com.lantato.tvc.core.util.junit.TidyScript;
import com.lantato.tvc.core.util.junit.TxContextRunner;

import java.util.Set;
import java.util.TreeSet;

import matrix.db.BusinessObjectWithSelect;
import matrix.db.BusinessObjectWithSelectList;
import matrix.db.RelationshipWithSelect;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Query, selection and expansion definitions read through their factories from XML and run on a
 * bike with a frame and a saddle.
 */
@RunWith(TxContextRunner.class)
@InitScript("parts.mql")
@TidyScript("parts-tidy.mql")
public class DefinitionFactoriesTest {

	/**
	 * The classpath folder that holds the XML definitions.
	 */
	private static final String DIR = "/com/lantato/tvc/core/db/util/";

	@Test
	public void queryFindsTheLightParts() throws Exception {
		Query query = QueryFactory.getInstance(DIR + "LightParts.xml");
		// The limit comes from the query's XML.
		assertEquals(10, query.getLimit());
		BusinessObjectWithSelectList found = query.evaluate();
		Set<String> names = new TreeSet<String>();
		for (BusinessObjectWithSelect bows : found) {
			// Each found part is written as its name, read by alias, then the select at position
			// 1, for example "Frame 2.5".
			names.add(query.getSelectDataWithAlias(bows, "name") + " " + query.getSelectDataWithId(bows, 1));
		}
		// The TreeSet sorts the names, so the string is the same whatever order the query
		// returned.
		assertEquals("[Frame 2.5, Saddle 0.5]", names.toString());
	}

	@Test
	public void selectionReadsStateAndAttribute() throws Exception {
		Selection selection = SelectionFactory.getInstance(DIR + "PartSelection.xml");
		String bike = MQLUtils.mql("print bus \"Rules Part\" Bike A select id dump").trim();
		BusinessObjectWithSelect bows = selection.getBusinessObjectSelect(bike);
		assertEquals("Preliminary", selection.getSelectDataWithAlias(bows, "state"));
		// The attribute value comes back as text, so 9.5 is compared as the string "9.5".
		assertEquals("9.5", selection.getSelectDataWithAlias(bows, "weight"));
	}

	@Test
	public void expansionListsTheChildrenWithQuantities() throws Exception {
		Expansion expansion = ExpansionFactory.getInstance(DIR + "PartStructure.xml");
		String bike = MQLUtils.mql("print bus \"Rules Part\" Bike A select id dump").trim();
		Set<String> rows = new TreeSet<String>();
		// For each relationship of the expansion, the name is read from its target object and qty
		// from the relationship itself.
		for (RelationshipWithSelect rws : expansion.expand(bike).getRelationships()) {
			rows.add(expansion.getSelectDataWithAlias(rws.getTarget(), "name") + " x"
					+ expansion.getSelectDataWithAlias(rws, "qty"));
		}
		// Sorted by the TreeSet, the rows give Frame with quantity 1 and Saddle with quantity 2.
		assertEquals("[Frame x1, Saddle x2]", rows.toString());
	}
}
