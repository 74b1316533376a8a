package com.lantato.tvc.core.xml;

import com.lantato.tvc.core.html.io.XMLWriter;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that copies the elements, attributes and text it receives to an {@link XMLWriter}.
 * Elements are written by their qualified names.
 */
public class CopyToWriterHandler extends DefaultHandler {

	private final XMLWriter writer;

	public CopyToWriterHandler(XMLWriter writer) {
		this.writer = writer;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		// The namespace URI and local name are ignored; prefixes stay as they appear in the
		// qualified name.
		writer.startElement(qName);
		for (int i = 0; i < attributes.getLength(); i++) {
			writer.addAttribute(attributes.getQName(i), attributes.getValue(i));
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		// SAX may split one text node over several calls; each piece is written as it comes.
		writer.addText(new String(ch, start, length));
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		// endElement takes no name, so start and end calls must stay paired.
		writer.endElement();
	}
}
