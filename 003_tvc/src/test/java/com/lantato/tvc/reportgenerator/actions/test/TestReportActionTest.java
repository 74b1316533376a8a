/*
 * Builds the test report from a fake request carrying paperSize A4 and runs it through
 * ReportFormatsTest.run to get PDF bytes. It then looks for the setting's name and value in the
 * first page's content.
 */
package com.lantato.tvc.reportgenerator.actions.test;

import static org.junit.Assert.assertTrue;

import com.lantato.tvc.core.FakeHttp;
import com.lantato.tvc.core.util.junit.TxContextRunner;
import com.lantato.tvc.pdfbox.pdmodel.PDDocument;
import com.lantato.tvc.pdfbox.pdmodel.PDPage;
import com.lantato.tvc.reportgenerator.impl.adv.ReportFormatsTest;

import java.io.ByteArrayInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The test report (rgTestReport) lists the settings it was asked with in a PDF, through its own
 * stylesheet.
 */
@RunWith(TxContextRunner.class)
public class TestReportActionTest {

	@Test
	public void producesAPdfListingTheRequestSettings() throws Exception {
		byte[] pdf = ReportFormatsTest.run(new TestReportAction().getReport(new FakeHttp().param("paperSize", "A4").request()));

		PDDocument doc = PDDocument.load(new ByteArrayInputStream(pdf));
		PDPage page = (PDPage) doc.getDocumentCatalog().getAllPages().get(0);
		// ISO-8859-1 maps each byte to one character, so the raw content stream can be searched as
		// text without decoding the PDF further.
		String text = new String(page.getContents().getByteArray(), "ISO-8859-1");
		doc.close();
		assertTrue(text, text.contains("paperSize") && text.contains("A4"));
	}
}
