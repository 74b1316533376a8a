package com.lantato.tvc.reportgenerator.impl.adv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lantato.tvc.commons.digester.Digester;
import com.lantato.tvc.core.db.MQLUtils;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.html.io.XMLWriter;
import com.lantato.tvc.core.html.io.XMLWriterImpl;
import com.lantato.tvc.core.util.junit.InitScript;
import com.lantato.tvc.core.util.junit.TidyScript;
import com.lantato.tvc.core.util.junit.TxContextRunner;
import com.lantato.tvc.reportgenerator.DataExtractorCtx;
import com.lantato.tvc.reportgenerator.Report;
import com.lantato.tvc.reportgenerator.def.impl.common.adv.AdvReportDefRuleSet;
import com.lantato.tvc.reportgenerator.def.impl.xml.XMLAdvancedReportDef;
import com.lantato.tvc.reportgenerator.impl.AdvancedReport;

import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Collections;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * An advanced report definition whose table data section names data groups: the groups are parsed
 * from the definition and the section's table data is written grouped; its MQL section's XML output
 * is copied into the report's data.
 */
@RunWith(TxContextRunner.class)
@InitScript("parts.mql")
@TidyScript("parts-tidy.mql")
public class AdvancedReportGroupTest {

	/**
	 * Group byState groups the table data on State. The MQL section runs with XML output on.
	 */
	private static final String DEFINITION = "<AdvancedReport><TableDataSection>"
			+ "<DataSet>source</DataSet>"
			+ "<Table>com/lantato/tvc/reportgenerator/impl/adv/PartsTable.xml</Table>"
			+ "<DataGroups><Group name='byState'>State</Group></DataGroups>"
			+ "</TableDataSection>"
			+ "<MQLSection><XML>true</XML><Code>export type \"Grouped Part\" xml</Code></MQLSection></AdvancedReport>";

	@Test
	public void groupsTheTableDataOfASection() throws Exception {
		XMLAdvancedReportDef def = new XMLAdvancedReportDef();
		Digester d = new Digester();
		d.addRuleSet(new AdvReportDefRuleSet());
		// The pushed definition is the root object that the rule set fills while parsing.
		d.push(def);
		d.parse(new StringReader(DEFINITION));

		final Report report = def.createReportInstance(new Environment(Locale.ENGLISH));
		for (String part : new String[] { "Bolt", "Nut", "Washer" }) {
			report.addSourceObject(MQLUtils.mql("print bus \"Grouped Part\" " + part + " 1 select id dump").trim());
		}
		TableDataSection section = (TableDataSection) ((AdvancedReport) report).getSections().next();
		// The group's name is kept with a "group." prefix, mapped to the column it groups on.
		assertEquals(Collections.singletonMap("group.byState", "State"), section.getDataGroupSpec());

		StringWriter out = new StringWriter();
		final XMLWriter w = new XMLWriterImpl(out);
		((AdvancedReport) report).extract(new DataExtractorCtx() {
			public Report getReport() {
				return report;
			}

			public XMLWriter getXMLWriter() {
				return w;
			}

			// Extraction must write only through the XML writer. Any use of the stream fails the
			// test.
			public OutputStream getOutputStream() {
				throw new UnsupportedOperationException();
			}
		});
		// Finishing the writer flushes the document before its text is read.
		w.finish();

		String xml = out.toString();
		int groups = xml.indexOf("<data-groups><byState>");
		assertTrue(xml, groups != -1);
		// The slice runs from the data groups to the end of byState, so the patterns below match
		// only inside the group.
		String byState = xml.substring(groups, xml.indexOf("</byState>", groups));
		// The test expects two of the three parts in Preliminary and one in Release.
		assertTrue(byState, byState.matches("(?s).*<State gid=\"Preliminary\"[^>]*count=\"2\".*"));
		assertTrue(byState, byState.matches("(?s).*<State gid=\"Release\"[^>]*count=\"1\".*"));
		// The MQL section's XML output is copied as it is
		assertTrue(xml, xml.contains("<adminProperties><name>Grouped Part</name>"));
	}
}
