/*
 * Writes one element with two attributes to a StringWriter and checks how each value is escaped.
 */
package com.lantato.tvc.core.html.io;

import static org.junit.Assert.assertTrue;

import java.io.StringWriter;

import org.junit.Test;

/**
 * Attributes written by the XML writer of the report data.
 */
public class XMLWriterImplTest {

	@Test
	public void anAttributeValueAlreadyEscapedIsWrittenAsItIs() {
		StringWriter out = new StringWriter();
		XMLWriter w = new XMLWriterImpl(out);
		// href is added with false and written unchanged, while the & of title becomes &amp;.
		w.startElement("link").addAttribute("href", "page.jsp?a=1&amp;b=2", false).addAttribute("title", "A&B").endElement();
		w.finish();
		String xml = out.toString();
		assertTrue(xml, xml.contains(" href=\"page.jsp?a=1&amp;b=2\"") && xml.contains(" title=\"A&amp;B\""));
	}
}
