/*
 * Stand-in for the XMLmind XSL-FO Converter (XFC) class Value, which can't be had: the value of
 * an FO property.
 */
package com.lantato.tvc.xmlmind.fo.properties;

public abstract class Value {

	/**
	 * Returns the keyword code of this value.
	 */
	public abstract int keyword();

	/**
	 * Returns this length value in points.
	 */
	public abstract double length();
}
