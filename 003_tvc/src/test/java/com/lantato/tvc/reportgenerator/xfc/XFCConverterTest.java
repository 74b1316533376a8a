package com.lantato.tvc.reportgenerator.xfc;

import static org.junit.Assert.assertTrue;

import com.lantato.tvc.core.util.junit.TVCRunner;
import com.lantato.tvc.core.util.junit.TVCSystemProperty;
import com.lantato.tvc.xmlmind.fo.converter.OutputDestination;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.xml.sax.InputSource;

@RunWith(TVCRunner.class)
@TVCSystemProperty(name = "tvc.reportgenerator.rootDir", value = "target")
public class XFCConverterTest {

	@Test
	public void convertsFoToRtf() throws Exception {
		String fo = "<fo:root xmlns:fo='http://www.w3.org/1999/XSL/Format'>"
				+ "<fo:layout-master-set><fo:simple-page-master master-name='A4'><fo:region-body/>"
				+ "</fo:simple-page-master></fo:layout-master-set>"
				+ "<fo:page-sequence master-reference='A4'><fo:flow flow-name='xsl-region-body'>"
				+ "<fo:block>Part list</fo:block><fo:block>Bolt <fo:inline>{M8}</fo:inline> \u00e9</fo:block>"
				+ "</fo:flow></fo:page-sequence></fo:root>";
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		XFCUtils.newConverter(OutputFormat.RTF).convert(new InputSource(new StringReader(fo)), new OutputDestination(out));

		String rtf = out.toString("US-ASCII");
		assertTrue(rtf, rtf.startsWith("{\\rtf1"));
		assertTrue(rtf, rtf.contains("Part list\\par"));
		assertTrue(rtf, rtf.contains("Bolt \\{M8\\} \\u233?\\par"));
	}
}
