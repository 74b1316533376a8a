/*
 * Fluent contract for writing XML: each building method returns the writer for chaining, and none
 * declares IOException, so failures are queried through hasException and getException. endElement
 * takes no name, so implementations track open elements themselves.
 */
package com.lantato.tvc.core.html.io;

import java.io.IOException;

public interface XMLWriter {
	
	public XMLWriter addXmlDeclaration(String version, String encoding, Boolean standAlone);
	
	public XMLWriter startElement(String elementName);
	
	public XMLWriter addAttribute(String name, String value, boolean escape);
	
	public XMLWriter addAttribute(String name, String value);
	
	public XMLWriter addAttribute(String name, int value);
	
	public XMLWriter addAttribute(String name, long value);
	
	public XMLWriter addAttribute(String name, boolean value);
	
	public XMLWriter addAttribute(String name, double value);
	
	public XMLWriter addText(String text);
	
	public XMLWriter addText(String text, boolean escape);
	
	public XMLWriter endElement();
	
	public IOException getException();
	
	public boolean hasException();
	
	public void finish();
}
