/*
 * Picks the XMLWriter implementation: XMLWriterImpl for a character stream, DOMWriter for building
 * a Document, SVGWriterImpl for SVG to a stream.
 */
package com.lantato.tvc.core.html.io;

import com.lantato.tvc.core.xml.DOMWriter;

import java.io.Writer;

import org.w3c.dom.Document;

public final class XMLWriterFactory {
	
	private XMLWriterFactory(){
		super();
	}
	
	public static XMLWriter newWriter(Writer writer) {
		return new XMLWriterImpl(writer);
	}
	
	public static XMLWriter newWriter(final Document document) {
		return new DOMWriter(document);
	}

	public static SVGWriter newSVGWriter(Writer writer) {
		return new SVGWriterImpl(writer);
	}
}
