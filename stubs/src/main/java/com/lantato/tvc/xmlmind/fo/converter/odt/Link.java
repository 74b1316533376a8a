/*
 * Stand-in for the XMLmind XSL-FO Converter (XFC) ODT writer class Link, which can't be had:
 * a fo:basic-link.
 */
package com.lantato.tvc.xmlmind.fo.converter.odt;

public class Link {
}
