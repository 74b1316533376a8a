package com.lantato.tvc.core.xml;

import static org.junit.Assert.assertEquals;

import com.lantato.tvc.core.html.io.XMLWriter;
import com.lantato.tvc.core.html.io.XMLWriterFactory;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.xml.sax.InputSource;

/**
 * XML read with SAX is copied to a report writer as it was, with attributes and escaped text.
 */
public class CopyToWriterHandlerTest {

	@Test
	public void copiesElementsAttributesAndText() throws Exception {
		StringWriter out = new StringWriter();
		XMLWriter writer = XMLWriterFactory.newWriter(out);
		org.xml.sax.XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
		reader.setContentHandler(new CopyToWriterHandler(writer));
		reader.parse(new InputSource(new StringReader("<r a=\"1 &amp; 2\"><b>x &lt; y</b></r>")));
		writer.finish();
		assertEquals("<r a=\"1 &amp; 2\"><b>x &lt; y</b></r>", out.toString());
	}
}
