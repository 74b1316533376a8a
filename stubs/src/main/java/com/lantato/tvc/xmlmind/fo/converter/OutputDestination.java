/*
 * Stand-in for the XMLmind XSL-FO Converter (XFC) class OutputDestination, which can't be had:
 * where a conversion writes its output.
 */
package com.lantato.tvc.xmlmind.fo.converter;

import java.io.OutputStream;

/**
 * The output of a conversion, a byte stream.
 */
public class OutputDestination {

	private final OutputStream outputStream;

	public OutputDestination(OutputStream outputStream) {
		this.outputStream = outputStream;
	}

	public OutputStream getOutputStream() {
		return outputStream;
	}
}
