/*
 * Extraction sink for raw bytes. The temp file is typed "unknown", getOut wraps it in a single
 * buffered stream created on first call, and XML writing is refused with IllegalStateException.
 * close() expects getOut to have been called first.
 */
package com.lantato.tvc.reportgenerator.producer;

import com.lantato.tvc.core.html.io.XMLWriter;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class OutputStreamOutput extends ExtractionOutput {

	private OutputStream out;

	public OutputStreamOutput() throws IOException {
		super("unknown");
	}

	@Override
	public OutputStream getOut() throws IOException {
		if (out == null) {
			out = new BufferedOutputStream(dataFile.getOutputStream());
		}
		return out;
	}

	@Override
	public XMLWriter getXMLWriter() throws IOException {
		throw new IllegalStateException();
	}

	@Override
	public void close() throws IOException {
		out.flush();
		out.close();
		out = null;
	}
}
