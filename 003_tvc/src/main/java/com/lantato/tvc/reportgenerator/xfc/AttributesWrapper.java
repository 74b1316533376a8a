/*
 * Wraps SAX Attributes so that all three getValue overloads return values with surrounding
 * whitespace trimmed, while every other method delegates unchanged to the wrapped instance.
 * XFCConverter applies it to external-graphic elements.
 */
package com.lantato.tvc.reportgenerator.xfc;

import org.xml.sax.Attributes;

/**
 * Trims string.
 */
//DEFAULT ACCESS
final class AttributesWrapper implements Attributes {
	
	private final Attributes attributes;
	
	public AttributesWrapper(Attributes attributes) {
		this.attributes = attributes;
	}
	
	public int getLength() {
		return attributes.getLength();
	}
	
	public String getURI(int index) {
		return attributes.getURI(index);
	}
	
	public String getLocalName(int index) {
		return attributes.getLocalName(index);
	}
	
	public String getQName(int index) {
		return attributes.getQName(index);
	}
	
	public String getType(int index) {
		return attributes.getType(index);
	}
	
	public int getIndex(String uri, String localName) {
		return attributes.getIndex(uri, localName);
	}
	
	public int getIndex(String qName) {
		return attributes.getIndex(qName);
	}
	
	public String getType(String uri, String localName) {
		return attributes.getType(uri, localName);
	}
	
	public String getType(String qName) {
		return attributes.getType(qName);
	}
	
	public String getValue(int index) {
		return trim( attributes.getValue(index) );
	}
	
	public String getValue(String uri, String localName) {
		return trim( attributes.getValue(uri, localName));
	}
	
	public String getValue(String qName) {
		return trim( attributes.getValue(qName));
	}
	
	/**
	 * A null value is passed through as null, so a missing attribute still reads as missing rather
	 * than as an empty string.
	 */
	private String trim(String value) {
		return value != null ? value.trim() : value;
	}
}
