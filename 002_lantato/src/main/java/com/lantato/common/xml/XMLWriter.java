/*
 * Declares a fluent XML output interface in which each writing method returns an XMLWriter so
 * calls can be chained, and each may fail with XMLException. XMLWriterFactory builds instances by
 * wrapping a StAX stream writer.
 */
package com.lantato.common.xml;

import java.io.Closeable;
import java.io.IOException;
import java.util.Map;

public interface XMLWriter extends Closeable{

	public XMLWriter documentStart() throws XMLException;

	public XMLWriter documentStart(String encoding, String version)
			throws XMLException;

	public XMLWriter dtd(String dtd) throws XMLException;

	public XMLWriter entityRef(String ref) throws XMLException;

	public XMLWriter writeNamespace(String prefix, String uri)
			throws XMLException;

	public XMLWriter cdata(String data) throws XMLException;

	public XMLWriter comment(String data) throws XMLException;

	public XMLWriter startElement(String localName) throws XMLException;

	public XMLWriter startElement(String namespaceURI, String localName,
			String prefix) throws XMLException;

	/**
	 * The argument order differs from the three-argument overload: the local name comes first and
	 * the namespace URI second, so swapped strings still compile.
	 */
	public XMLWriter startElement(String localName, String namespaceURI)
			throws XMLException;

	public XMLWriter startElement(String localName,
			Map<String, String> attributes) throws XMLException;

	public XMLWriter text(String data) throws XMLException;

	public XMLWriter attribute(String localName, String value)
			throws XMLException;

	public XMLWriter attribute(String prefix, String namespaceURI,
			String localName, String value) throws XMLException;
	
	/**
	 * The namespace URI comes first here, while the four-argument form leads with the prefix.
	 */
	public XMLWriter attribute(String namespaceURI, String localName, String value)
			throws XMLException;

	public XMLWriter endElement() throws XMLException;

	public XMLWriter textElement(String name, String value)
			throws XMLException;

	public XMLWriter textElement(String qname,
			Map<String, String> attributes, String txt) throws XMLException;

	public XMLWriter emptyElement(String identifier) throws XMLException;
	
	public XMLWriter documentEnd() throws XMLException;

	/**
	 * This throws IOException, as Closeable requires, rather than the XMLException used by the
	 * writing methods.
	 */
	@Override
	public void close() throws IOException;
}
