package com.lantato.tvc.reportgenerator.def;

import static org.junit.Assert.assertEquals;

import com.lantato.tvc.core.db.MQLUtils;
import com.lantato.tvc.core.util.junit.InitScript;
import com.lantato.tvc.core.util.junit.TxContextRunner;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * A report definition stored as a business object, on the report generator's schema, is found by
 * its name.
 */
@RunWith(TxContextRunner.class)
@InitScript("/com/lantato/tvc/reportgenerator/ReportGeneratorSchema.mql")
public class ReportDefFinderTest {

	@BeforeClass
	public static void data() throws Exception {
		MQLUtils.doPrivilegedMQL("add bus \"RPT Custom Report\" \"Parts Summary\" 1 policy \"RPT Report Definition\" vault \"RPT Administration\" \"RPT Class\" com.lantato.tvc.reportgenerator.impl.CustomReport \"RPT Output Format\" pdf");
	}

	@Test
	public void aDefinitionStoredAsAnObjectIsFoundByName() throws Exception {
		com.lantato.tvc.reportgenerator.ReportDef def = ReportDefFinder.getByName("Parts Summary");
		assertEquals("Parts Summary", def.getName());
		assertEquals("pdf", def.getOutputFormat());
	}
}
