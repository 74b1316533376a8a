/*
 * Stand-in for the XMLmind XSL-FO Converter (XFC) ODT writer class Paragraph, which can't be had:
 * a paragraph of content.xml.
 */
package com.lantato.tvc.xmlmind.fo.converter.odt;

public class Paragraph {
}
