package com.lantato.tvc.core.util.zip;

import java.io.OutputStream;

/**
 * Writes a ZIP file, with entry names in UTF-8; see {@link java.util.zip.ZipOutputStream}.
 */
public class ZipOutputStream extends java.util.zip.ZipOutputStream {

	/**
	 * The one-argument java.util.zip.ZipOutputStream constructor writes entry names in UTF-8.
	 */
	public ZipOutputStream(final OutputStream out) {
		super(out);
	}
}
