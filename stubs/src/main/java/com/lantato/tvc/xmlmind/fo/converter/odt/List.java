/*
 * Stand-in for the XMLmind XSL-FO Converter (XFC) ODT writer class List, which can't be had:
 * a fo:list-block.
 */
package com.lantato.tvc.xmlmind.fo.converter.odt;

public class List {
}
