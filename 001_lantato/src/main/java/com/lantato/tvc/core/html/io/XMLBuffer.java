/*
 * Collects XML in memory. Every XMLWriter call is forwarded to a stream writer from
 * XMLWriterFactory, which writes into a StringWriter whose text is read back afterwards.
 */
package com.lantato.tvc.core.html.io;

import java.io.IOException;
import java.io.StringWriter;

public class XMLBuffer implements XMLWriter{
	
	private final StringWriter writer = new StringWriter();
	/**
	 * Comes from the factory's Writer overload, so it is an XMLWriterImpl whose finish closes all
	 * open elements.
	 */
	private final XMLWriter inner = XMLWriterFactory.newWriter(writer);

	@Override
	public XMLWriter addXmlDeclaration(String version, String encoding,
			Boolean standAlone) {
		inner.addXmlDeclaration(version, encoding, standAlone);
		return this;
	}

	@Override
	public XMLWriter startElement(String elementName) {
		inner.startElement(elementName);
		return this;
	}

	@Override
	public XMLWriter addAttribute(String name, String value, boolean escape) {
		inner.addAttribute(name, value, escape);
		return this;
	}

	@Override
	public XMLWriter addAttribute(String name, String value) {
		inner.addAttribute(name, value);
		return this;
	}

	@Override
	public XMLWriter addAttribute(String name, int value) {
		inner.addAttribute(name, value);
		return this;
	}

	@Override
	public XMLWriter addAttribute(String name, long value) {
		inner.addAttribute(name, value);
		return this;
	}

	@Override
	public XMLWriter addAttribute(String name, boolean value) {
		inner.addAttribute(name, value);
		return this;
	}

	@Override
	public XMLWriter addAttribute(String name, double value) {
		inner.addAttribute(name, value);
		return this;
	}

	@Override
	public XMLWriter addText(String text) {
		inner.addText(text);
		return this;
	}

	@Override
	public XMLWriter addText(String text, boolean escape) {
		inner.addText(text, escape);
		return this;
	}

	@Override
	public XMLWriter endElement() {
		inner.endElement();
		return this;
	}

	@Override
	public IOException getException() {
		return inner.getException();
	}

	@Override
	public boolean hasException() {
		return inner.hasException();
	}

	@Override
	public void finish() {
		inner.finish();
	}
	
	/**
	 * Live view of the text written so far; unlike getXML, it leaves open elements open.
	 */
	public final StringBuffer getBuffer(){
		return writer.getBuffer();
	}
	
	/**
	 * Closes every open element before reading, so calling this or toString ends the document;
	 * anything written later follows the closed root.
	 */
	public String getXML(){
		finish();
		return getBuffer().toString();
	}
	
	@Override
	public String toString(){
		return getXML();
	}

}
