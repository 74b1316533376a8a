package com.lantato.tvc.reportgenerator.impl.adv;

import static org.junit.Assert.assertTrue;

import com.lantato.tvc.core.db.MQLUtils;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.util.junit.InitScript;
import com.lantato.tvc.core.util.junit.TidyScript;
import com.lantato.tvc.core.util.junit.TxContextRunner;
import com.lantato.tvc.pdfbox.pdmodel.PDDocument;
import com.lantato.tvc.pdfbox.pdmodel.PDPage;
import com.lantato.tvc.reportgenerator.Report;
import com.lantato.tvc.reportgenerator.concurrent.Handle;
import com.lantato.tvc.reportgenerator.concurrent.Result;
import com.lantato.tvc.reportgenerator.def.impl.xml.XMLLoader;
import com.lantato.tvc.reportgenerator.def.impl.xml.XMLReportDef;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * An advanced report definition in XML, loaded by the report loader, is created through the
 * report queue: its table data is extracted, turned into XSL-FO by the named stylesheet and
 * rendered to PDF by FOP.
 */
@RunWith(TxContextRunner.class)
@InitScript("parts.mql")
@TidyScript("parts-tidy.mql")
public class AdvancedReportPdfTest {

	@Test
	public void producesAPdfHoldingTheSourceObjects() throws Exception {
		XMLReportDef def = (XMLReportDef) new XMLLoader().loadResource("Parts",
				getClass().getResource("PartsPdf.xml"));
		Report report = def.createReportInstance(new Environment(Locale.ENGLISH));
		for (String part : new String[] { "Bolt", "Washer" }) {
			report.addSourceObject(MQLUtils.mql("print bus \"Grouped Part\" " + part + " 1 select id dump").trim());
		}

		Handle job = report.createReport();
		Result result = job.waitForCompletion();
		assertTrue(String.valueOf(job.getTaskFailure()), job.isSuccess());

		byte[] pdf = new byte[(int) result.getContentLength()];
		DataInputStream in = new DataInputStream(result.getReportData());
		in.readFully(pdf);
		in.close();
		job.release();
		assertTrue(new String(pdf, 0, 4, "ISO-8859-1").equals("%PDF"));
		// The page's decoded content stream holds the text FOP drew
		PDDocument doc = PDDocument.load(new ByteArrayInputStream(pdf));
		PDPage page = (PDPage) doc.getDocumentCatalog().getAllPages().get(0);
		String text = new String(page.getContents().getByteArray(), "ISO-8859-1");
		doc.close();
		assertTrue(text, text.contains("Bolt") && text.contains("Washer") && !text.contains("Nut"));
	}
}
