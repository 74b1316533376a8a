/*
 * Wraps a temporary file in the user temp directory as a byte store. A producer writes it through
 * getOutputStream, and readers later use getInputStream or writeTo. size reports the file's
 * current length, and release hands cleanup to the wrapped TempFile. Each stream call opens a new
 * stream on the same file, so a second output stream truncates earlier content.
 */
package com.lantato.tvc.reportgenerator.producer;

import com.lantato.tvc.core.io.TempFile;
import com.lantato.tvc.reportgenerator.io.IOUtils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TempDataFile {

	private final TempFile internal;

	public TempDataFile(String name) throws IOException {
		this.internal = new com.lantato.tvc.core.io.TempFile(IOUtils.getUserTempDir(), name, ".tmp");
	}

	public TempDataFile(String type, String extension) throws IOException {
		this.internal = new TempFile(IOUtils.getUserTempDir(), type, "." + extension);
	}

	public void release() {
		this.internal.release();
	}

	public long size() {
		return this.internal.getFile().length();
	}

	public InputStream getInputStream() throws IOException {
		return new FileInputStream(this.internal.getFile());
	}

	public OutputStream getOutputStream() throws IOException {
		return new FileOutputStream(this.internal.getFile());
	}

	/**
	 * Only the stream opened here is closed; o stays open so the caller can keep writing to it.
	 */
	public void writeTo(OutputStream o) throws IOException {
		InputStream f = getInputStream();
		com.lantato.tvc.core.io.IOUtils.copyStream(f, o);
		f.close();
	}

}
