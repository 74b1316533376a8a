/*
 * Stand-in for the XMLmind XSL-FO Converter (XFC) ODT writer class Footnote, which can't be had:
 * a fo:footnote.
 */
package com.lantato.tvc.xmlmind.fo.converter.odt;

public class Footnote {
}
