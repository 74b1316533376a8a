package com.lantato.tvc.core.util.zip;

/**
 * An entry of a ZIP file; see {@link java.util.zip.ZipEntry}.
 */
public class ZipEntry extends java.util.zip.ZipEntry {

	/**
	 * The name goes to the java.util.zip.ZipEntry constructor unchanged.
	 */
	public ZipEntry(final String name) {
		super(name);
	}
}
