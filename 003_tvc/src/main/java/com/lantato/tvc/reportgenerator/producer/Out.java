/*
 * Holds the chain's current result file. setNext swaps in each stage's new file and releases the
 * previous one unless it is the same object. With no file, getInputStream yields an empty stream
 * and size() returns -1.
 */
package com.lantato.tvc.reportgenerator.producer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Out {

	private TempDataFile tempFile;

	public synchronized void setNext(TempDataFile tempFile) {
		if (this.tempFile != null && this.tempFile != tempFile) {
			this.tempFile.release();
		}
		this.tempFile = tempFile;
	}

	public synchronized InputStream getInputStream() throws IOException {
		if (tempFile == null) {
			return new ByteArrayInputStream(new byte[0]);
		}
		return tempFile.getInputStream();
	}

	public synchronized TempDataFile getCurrent() {
		return tempFile;
	}

	public long size() {
		if (tempFile == null)
			return -1;
		return tempFile.size();
	}
}
