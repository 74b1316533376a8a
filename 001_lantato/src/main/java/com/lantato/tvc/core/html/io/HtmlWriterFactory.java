/*
 * Creates the HtmlWriterImpl that sits behind the HtmlWriter interface for a given Writer.
 */
package com.lantato.tvc.core.html.io;

import java.io.Writer;

public final class HtmlWriterFactory {

	private HtmlWriterFactory() {}

	public static HtmlWriter newWriter(Writer writer) {
		return new HtmlWriterImpl(writer);
	}

}
