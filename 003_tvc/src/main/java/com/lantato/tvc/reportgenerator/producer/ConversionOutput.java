/*
 * Pairs a converter's input, read from the extraction output's temp file, with an output that goes
 * to a new TempDataFile built from the given type. Both streams are opened on first request and
 * then reused. close() flushes and shuts them and drops the extraction output. release() frees the
 * converted file and clears its reference.
 */
package com.lantato.tvc.reportgenerator.producer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ConversionOutput {

	protected TempDataFile dataFile;
	private ExtractionOutput eout;
	private final String type;
	private InputStream in;
	private OutputStream out;

	public ConversionOutput(String type, ExtractionOutput extractionOutput) {
		this.type = type;
		eout = extractionOutput;
	}

	public synchronized long getFileSize() {
		return (dataFile != null) ? dataFile.size() : 0;
	}

	public synchronized TempDataFile getDataFile() {
		return dataFile;
	}

	public synchronized InputStream getInput() throws IOException {
		// close() sets eout to null, so after closing both getInput and getOutput throw
		// NullPointerException.
		if (eout == null) {
			throw new NullPointerException();
		}
		if (in == null) {
			in = new BufferedInputStream(eout.getDataFile().getInputStream());
		}
		return in;
	}

	public synchronized OutputStream getOutput() throws IOException {
		if (eout == null) {
			throw new NullPointerException();
		}
		if (out == null) {
			dataFile = new TempDataFile("convert", type);
			out = new BufferedOutputStream(dataFile.getOutputStream());
		}
		return out;
	}

	public synchronized void close() throws IOException {
		if (in != null) {
			in.close();
			in = null;
		}
		if (out != null) {
			out.flush();
			out.close();
			out = null;
		}
		eout = null;
	}

	public synchronized void release() {
		if (dataFile != null) {
			dataFile.release();
			dataFile = null;
		}
	}
}
