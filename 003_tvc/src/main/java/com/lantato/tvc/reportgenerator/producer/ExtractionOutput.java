/*
 * Base for the data extractor's sink: the constructor creates the temp file, and subclasses supply
 * the byte or XML writer and the closing. release() does its work once, guarded by the released
 * flag, and drops the file, after which getFileSize returns 0.
 */
package com.lantato.tvc.reportgenerator.producer;

import com.lantato.tvc.core.html.io.XMLWriter;

import java.io.IOException;
import java.io.OutputStream;

public abstract class ExtractionOutput {

	protected TempDataFile dataFile;
	private boolean released = false;

	public ExtractionOutput(String type) throws IOException {
		dataFile = new TempDataFile("extr", type);
	}

	public long getFileSize() {
		return (dataFile != null) ? dataFile.size() : 0;
	}

	public TempDataFile getDataFile() {
		return dataFile;
	}

	public abstract OutputStream getOut() throws IOException;

	public abstract XMLWriter getXMLWriter() throws IOException;

	public abstract void close() throws IOException;

	public void release() {
		if (!released) {
			if (dataFile != null) {
				dataFile.release();
				dataFile = null;
			}
			released = true;
		}
	}
}
