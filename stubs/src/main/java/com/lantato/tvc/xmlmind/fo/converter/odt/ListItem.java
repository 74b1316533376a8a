/*
 * Stand-in for the XMLmind XSL-FO Converter (XFC) ODT writer class ListItem, which can't be had:
 * a fo:list-item.
 */
package com.lantato.tvc.xmlmind.fo.converter.odt;

public class ListItem {
}
