/*
 * Stand-in for the XMLmind XSL-FO Converter (XFC) ODT writer class StyleTable, which can't be had:
 * the automatic styles of content.xml.
 */
package com.lantato.tvc.xmlmind.fo.converter.odt;

public class StyleTable {
}
