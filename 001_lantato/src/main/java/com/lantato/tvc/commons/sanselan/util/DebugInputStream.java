/*
 * Passes reads, skips, availability and close to a wrapped stream while keeping a count of bytes
 * consumed.
 */
package com.lantato.tvc.commons.sanselan.util;

import java.io.IOException;
import java.io.InputStream;

public class DebugInputStream extends InputStream {
	private final InputStream is;

	public DebugInputStream(InputStream is) {
		this.is = is;
	}

	private long bytes_read = 0;

	/**
	 * The bulk reads inherited from InputStream call this method once per byte, so they add to the
	 * count as well.
	 */
	@Override
	public int read() throws IOException {
		final int result = is.read();
		bytes_read++;
		return result;
	}

	@Override
	public long skip(long n) throws IOException {
		final long result = is.skip(n);
		bytes_read += n;
		return result;
	}

	@Override
	public int available() throws IOException {
		return is.available();
	}

	@Override
	public void close() throws IOException {
		is.close();
	}

	public long getBytesRead() {
		return bytes_read;
	}

}
