/*
 * Stand-in for the XMLmind XSL-FO Converter (XFC) RTF writer class RunProperties, which can't be
 * had: the character formatting of a run. The stand-in converter writes plain text, so the member
 * is abstract.
 */
package com.lantato.tvc.xmlmind.fo.converter.rtf;

import java.io.PrintWriter;

public abstract class RunProperties {

	/**
	 * Writes the RTF control words of the formatting.
	 */
	public abstract void print(PrintWriter writer);
}
