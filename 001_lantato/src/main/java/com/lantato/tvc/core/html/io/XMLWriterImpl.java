/*
 * Writes XML to a character stream by delegating to an HtmlWriter that always quotes attribute
 * values. It keeps a stack of open element names, so endElement needs no name and finish closes
 * whatever is still open, innermost first. Declarations and processing instructions are written
 * only while no element is open.
 */
package com.lantato.tvc.core.html.io;

import com.lantato.tvc.core.util.StringUtils;

import java.io.IOException;
import java.io.Writer;
import java.util.Stack;

public class XMLWriterImpl implements XMLWriter {

	private final HtmlWriter internal;
	/**
	 * Open element names with the innermost on top; also the lock that keeps each push or pop
	 * paired with its write.
	 */
	private final Stack<String> elements;

	public XMLWriterImpl(Writer out) {
		elements = new Stack<String>();
		internal = HtmlWriterFactory.newWriter(out);
		internal.setAlwaysQuoteAttributeValues(true);
	}

	@Override
	public XMLWriter addXmlDeclaration(String version, String encoding,	Boolean standAlone) {		
		// A null standAlone leaves the standalone pseudo-attribute out, so ("1.0", "UTF-8", null)
		// gives <?xml version="1.0" encoding="UTF-8"?> followed by a newline.
		return addProcessingInstruction("xml", new String[][]{ { "version",	version }, { "encoding", encoding }, { "standalone", (standAlone != null ? (standAlone ? "yes" : "no") : null) } });
	}

	/**
	 * Does nothing once any element is open. Entries whose length is not two, or that have a null
	 * name or value, are skipped. Names and values are XML-escaped, and the finished instruction
	 * is then written without escaping so its markup survives.
	 */
	public XMLWriter addProcessingInstruction(String pi, String[][] attributes) {
		if(elements.isEmpty()){
			StringBuilder s = new StringBuilder();
			s.append("<?");
			s.append(pi);
			if(attributes != null && attributes.length > 0){
				for (String[] attribute : attributes){
					if(attribute.length == 2){
						String name = attribute[0];
						String value = attribute[1];
						if(name != null && value != null){
							s.append(' ').append(StringUtils.escapeXML(name));
							s.append("=\"");
							s.append(StringUtils.escapeXML(value));
							s.append('\"');
						}
					}
				}
			}
			s.append("?>\n");
			addText(s.toString(), false);
		}
		return this;
	}
	
	@Override
	public XMLWriter startElement(String elementName) {
		synchronized(elements){
			elements.push(elementName);
			internal.startElement(elementName);
		}
		return this;
	}
	
	@Override
	public XMLWriter addAttribute(String name, String value, boolean escape) {
		internal.addAttribute(name, value, escape);
		return this;
	}

	@Override
	public XMLWriter addAttribute(String name, String value) {
		internal.addAttribute(name, value);
		return this;
	}

	@Override
	public XMLWriter addAttribute(String name, int value) {
		internal.addAttribute(name, value);
		return this;
	}

	@Override
	public XMLWriter addAttribute(String name, long value) {
		internal.addAttribute(name, value);
		return this;
	}

	@Override
	public XMLWriter addAttribute(String name, double value) {
		internal.addAttribute(name, value);
		return this;
	}

	@Override
	public XMLWriter addAttribute(String name, boolean value) {
		internal.addAttribute(name, value);
		return this;
	}
	@Override
	public XMLWriter addText(String text) {
		internal.addText(text);
		return this;
	}
	
	@Override
	public XMLWriter addText(String text, boolean escape) {
		internal.addText(text, escape);
		return this;
	}

	@Override
	public XMLWriter endElement() {
		synchronized(elements){
			// Extra endElement calls on an empty stack are ignored.
			if(!elements.isEmpty()){
				internal.endElement(elements.pop());
			}
		}
		return this;
	}
	
	/**
	 * Pops and closes each remaining element, innermost first, leaving the stack empty.
	 */
	public XMLWriter endAllElements(){
		synchronized(elements){
			while(!elements.isEmpty()){
				internal.endElement(elements.pop());
			}
		}
		return this;
	}

	@Override
	public IOException getException() {
		return internal.getException();
	}

	@Override
	public boolean hasException() {
		return internal.hasException();
	}

	@Override
	public void finish() {
		endAllElements();
	}
	
}
