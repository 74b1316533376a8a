/*
 * Stand-in for the XMLmind XSL-FO Converter (XFC) ODT writer class TextStyle, which can't be had:
 * an automatic text style of content.xml.
 */
package com.lantato.tvc.xmlmind.fo.converter.odt;

public class TextStyle {

	/**
	 * The style name, null for a style not yet named.
	 */
	public String name;
}
