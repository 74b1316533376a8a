package com.lantato.tvc.reportgenerator.def;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lantato.tvc.core.db.MQLUtils;
import com.lantato.tvc.core.util.junit.InitScript;
import com.lantato.tvc.core.util.junit.TxContextRunner;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * A report definition stored as a business object, on the report generator's schema, is found by
 * its name, and is valid for the objects its filter expression passes.
 */
@RunWith(TxContextRunner.class)
@InitScript("/com/lantato/tvc/reportgenerator/ReportGeneratorSchema.mql")
public class ReportDefFinderTest {

	@BeforeClass
	public static void data() throws Exception {
		// "RPT Class" names the report's class. The output format pdf is read back by the first
		// test.
		MQLUtils.doPrivilegedMQL("add bus \"RPT Custom Report\" \"Parts Summary\" 1 policy \"RPT Report Definition\" vault \"RPT Administration\" \"RPT Class\" com.lantato.tvc.reportgenerator.impl.CustomReport \"RPT Output Format\" pdf");
		// The where clause follows Filter Use only to objects named Washer. The filter passes when
		// such an object exists.
		MQLUtils.doPrivilegedMQL("add bus \"RPT Custom Report\" \"Used Washers\" 1 policy \"RPT Report Definition\" vault \"RPT Administration\" \"RPT Filter Expression\" \"from[Filter Use|to.name==Washer].to.name == Washer\"");
		// The quoted value checks that single quotes in an expression are handled.
		MQLUtils.doPrivilegedMQL("add bus \"RPT Custom Report\" \"Bolt Only\" 1 policy \"RPT Report Definition\" vault \"RPT Administration\" \"RPT Filter Expression\" \"name == 'Bolt'\"");
		MQLUtils.doPrivilegedMQL("add type \"Filter Part\"");
		MQLUtils.doPrivilegedMQL("add policy \"Filter Part\" type \"Filter Part\" state Preliminary");
		MQLUtils.doPrivilegedMQL("add relationship \"Filter Use\" from type \"Filter Part\" to type \"Filter Part\"");
		for (String part : new String[] { "Bolt", "Nut", "Washer" }) {
			MQLUtils.doPrivilegedMQL("add bus \"Filter Part\" " + part + " 1 policy \"Filter Part\"");
		}
		// Bolt uses Washer and Nut uses Bolt. Bolt passes both filters and Nut passes neither.
		MQLUtils.doPrivilegedMQL("connect bus \"Filter Part\" Bolt 1 relationship \"Filter Use\" to \"Filter Part\" Washer 1");
		MQLUtils.doPrivilegedMQL("connect bus \"Filter Part\" Nut 1 relationship \"Filter Use\" to \"Filter Part\" Bolt 1");
	}

	@Test
	public void aDefinitionStoredAsAnObjectIsFoundByName() throws Exception {
		com.lantato.tvc.reportgenerator.ReportDef def = ReportDefFinder.getByName("Parts Summary");
		assertEquals("Parts Summary", def.getName());
		assertEquals("pdf", def.getOutputFormat());
	}

	/** A filter expression with a where clause or a quoted value is judged on each object. */
	@Test
	public void aDefinitionIsValidForTheObjectsItsFilterPasses() throws Exception {
		String bolt = MQLUtils.mql("print bus \"Filter Part\" Bolt 1 select id dump").trim();
		String nut = MQLUtils.mql("print bus \"Filter Part\" Nut 1 select id dump").trim();
		for (String name : new String[] { "Used Washers", "Bolt Only" }) {
			com.lantato.tvc.reportgenerator.ReportDef def = ReportDefFinder.getByName(name);
			assertTrue(name, ReportDefFinder.isValidFor(def, bolt));
			assertFalse(name, ReportDefFinder.isValidFor(def, nut));
		}
	}
}
