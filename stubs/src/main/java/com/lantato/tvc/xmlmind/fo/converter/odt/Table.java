/*
 * Stand-in for the XMLmind XSL-FO Converter (XFC) ODT writer class Table, which can't be had:
 * a fo:table. The stand-in converter lays out no tables, so the members are abstract.
 */
package com.lantato.tvc.xmlmind.fo.converter.odt;

import com.lantato.tvc.xmlmind.fo.util.Encoder;

import java.io.PrintWriter;

public abstract class Table {

	/**
	 * Lays out the columns within the given width (points).
	 */
	public abstract void layout(double referenceWidth, StyleTable styleTable) throws Exception;

	/**
	 * Writes the ODT XML of the table.
	 */
	public abstract void print(PrintWriter w, Encoder e);

	public abstract double minWidth();

	public abstract double maxWidth();
}
