/*
 * Stand-in for the XMLmind XSL-FO Converter (XFC) ODT writer class Caption, which can't be had:
 * a fo:table-caption. The stand-in converter lays out no tables, so the members are abstract.
 */
package com.lantato.tvc.xmlmind.fo.converter.odt;

import com.lantato.tvc.xmlmind.fo.util.Encoder;

import java.io.PrintWriter;

public abstract class Caption {

	/**
	 * 0 puts the caption before the table, 1 after it.
	 */
	public int side;

	/**
	 * Writes the ODT XML of the caption.
	 */
	public abstract void print(PrintWriter w, Encoder e);

	public abstract double minWidth();

	public abstract double maxWidth();
}
