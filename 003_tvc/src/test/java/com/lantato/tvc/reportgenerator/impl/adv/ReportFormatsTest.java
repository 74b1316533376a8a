package com.lantato.tvc.reportgenerator.impl.adv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lantato.tvc.core.db.MQLUtils;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.util.junit.InitScript;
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
 * Output formats of report definitions in XML: an Excel sheet of a structure, the MIME type an
 * HTML report is sent with, and SVG rendered with the default settings.
 */
@RunWith(TxContextRunner.class)
@InitScript("parts.mql")
@TidyScript("parts-tidy.mql")
public class ReportFormatsTest {

	@Test
	public void htmlReportIsSentAsHtml() throws Exception {
		assertEquals("text/html", report("PartsHtml.xml").getContentType());
	}

	@Test
	public void excelReportHoldsTheStructureRows() throws Exception {
		Report report = report("PartsExcel.xml");
		report.addSourceObject(MQLUtils.mql("print bus \"Grouped Part\" Bolt 1 select id dump").trim());
		String xls = new String(run(report), "UTF-8");
		assertEquals("application/vnd.ms-excel", report.getContentType());
		assertTrue(xls, xls.contains("Excel.Sheet") && xls.contains(">Nut<") && xls.contains(">Washer<"));
	}

	@Test
	public void svgWithDefaultSettingsHoldsTheSourceObjects() throws Exception {
		Report report = report("PartsSvg.xml");
		for (String part : new String[] { "Bolt", "Washer" }) {
			report.addSourceObject(MQLUtils.mql("print bus \"Grouped Part\" " + part + " 1 select id dump").trim());
		}
		String svg = new String(run(report), "UTF-8");
		assertTrue(svg, svg.contains("<svg") && svg.contains("Bolt") && svg.contains("Washer") && !svg.contains("Nut"));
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
