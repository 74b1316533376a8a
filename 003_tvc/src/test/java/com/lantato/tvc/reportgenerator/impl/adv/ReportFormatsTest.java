package com.lantato.tvc.reportgenerator.impl.adv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lantato.tvc.core.db.MQLUtils;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.util.junit.InitScript;
import com.lantato.tvc.core.util.junit.TVCSystemProperty;
import com.lantato.tvc.core.util.junit.TidyScript;
import com.lantato.tvc.core.util.junit.TxContextRunner;
import com.lantato.tvc.reportgenerator.Report;
import com.lantato.tvc.reportgenerator.concurrent.Handle;
import com.lantato.tvc.reportgenerator.concurrent.Result;
import com.lantato.tvc.reportgenerator.def.impl.xml.XMLLoader;
import com.lantato.tvc.reportgenerator.def.impl.xml.XMLReportDef;

import java.io.DataInputStream;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Output formats of report definitions in XML: an Excel sheet of a structure; SVG, HTML and RTF
 * with the default settings, each sent with its MIME type.
 */
@RunWith(TxContextRunner.class)
@InitScript("parts.mql")
@TidyScript("parts-tidy.mql")
@TVCSystemProperty(name = "tvc.reportgenerator.rootDir", value = "target")
public class ReportFormatsTest {

	@Test
	public void excelReportHoldsTheStructureRows() throws Exception {
		Report report = report("PartsExcel.xml");
		report.addSourceObject(MQLUtils.mql("print bus \"Grouped Part\" Bolt 1 select id dump").trim());
		String xls = new String(run(report), "UTF-8");
		assertEquals("application/vnd.ms-excel", report.getContentType());
		assertTrue(xls, xls.contains("Excel.Sheet") && xls.contains(">Nut<") && xls.contains(">Washer<"));
	}

	@Test
	public void svgHtmlAndRtfReportsHoldTheSourceObjects() throws Exception {
		// Each format through its own converter: FOP, XSLT and the FO converter (XFC)
		for (String[] f : new String[][] { { "PartsSvg.xml", "image/svg+xml", "<svg" }, { "PartsHtml.xml", "text/html", "<fo:root" },
				{ "PartsRtf.xml", "application/rtf", "{\\rtf1" } }) {
			Report report = report(f[0]);
			for (String part : new String[] { "Bolt", "Washer" }) {
				report.addSourceObject(MQLUtils.mql("print bus \"Grouped Part\" " + part + " 1 select id dump").trim());
			}
			String out = new String(run(report), "UTF-8");
			assertEquals(f[1], report.getContentType());
			assertTrue(out, out.contains(f[2]) && out.contains("Bolt") && out.contains("Washer") && !out.contains("Nut"));
		}
	}

	private Report report(String def) throws Exception {
		XMLReportDef d = (XMLReportDef) new XMLLoader().loadResource(def, getClass().getResource(def));
		return d.createReportInstance(new Environment(Locale.ENGLISH));
	}

	/** Creates the report through the queue and answers its data. */
	public static byte[] run(Report report) throws Exception {
		Handle job = report.createReport();
		Result result = job.waitForCompletion();
		assertTrue(String.valueOf(job.getTaskFailure()), job.isSuccess());
		byte[] data = new byte[(int) result.getContentLength()];
		DataInputStream in = new DataInputStream(result.getReportData());
		in.readFully(data);
		in.close();
		job.release();
		return data;
	}
}
