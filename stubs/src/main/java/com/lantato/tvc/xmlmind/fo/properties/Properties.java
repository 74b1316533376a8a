/*
 * Stand-in for the property set of the XMLmind XSL-FO Converter (XFC), which can't be had: the
 * property values of a formatting object.
 */
package com.lantato.tvc.xmlmind.fo.properties;

public class Properties {

	/**
	 * The values indexed by property code; null where the property is not specified.
	 */
	public Value[] values;
}
