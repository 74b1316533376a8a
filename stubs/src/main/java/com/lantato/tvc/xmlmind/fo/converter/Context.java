/*
 * Stand-in for the XMLmind XSL-FO Converter (XFC) class Context, which can't be had: what a
 * format writer's objects see of the conversion in progress.
 */
package com.lantato.tvc.xmlmind.fo.converter;

import com.lantato.tvc.xmlmind.fo.properties.Properties;

public class Context {

	/**
	 * The translator of the output format, a {@link MsTranslator} for the Microsoft formats.
	 */
	public Object translator;

	/**
	 * The properties of the formatting object being converted.
	 */
	public Properties properties;
}
