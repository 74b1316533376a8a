/*
 * Stand-in for the XMLmind XSL-FO Converter (XFC) RTF writer class StaticContent, which can't be
 * had: a fo:static-content (header or footer). The stand-in converter lays out no page regions,
 * so the member is abstract.
 */
package com.lantato.tvc.xmlmind.fo.converter.rtf;

import com.lantato.tvc.xmlmind.fo.util.Encoder;

import java.io.PrintWriter;

public abstract class StaticContent {

	/**
	 * Writes the RTF of the content, gap being its distance to the page edge.
	 */
	public abstract void print(PrintWriter output, Encoder encoder, int gap) throws Exception;
}
