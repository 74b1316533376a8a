/*
 * Deprecated factory that returns an SVGWriterImpl writing to the given Writer.
 */
package com.lantato.tvc.core.html.io;

import java.io.Writer;

@Deprecated
public final class SVGWriterFactory {

	private SVGWriterFactory() {}

	@Deprecated
	public static SVGWriter newWriter(Writer writer) {
		return new SVGWriterImpl(writer);
	}

}
