/*
 * Image reference over bytes already in memory, with an optional content type.
 */
package com.lantato.tvc.reportgenerator.fop.image;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class ByteArrayImageRef implements ImageRef {

	private final byte[] data;
	private final String contentType;

	public ByteArrayImageRef(byte[] data, String contentType) {
		this.data = data;
		this.contentType = contentType;
	}

	public ByteArrayImageRef(byte[] data) {
		// The content type is null, so consumers must work it out from the data themselves.
		this(data, null);
	}

	@Override
	public InputStream getInputStream() {
		// Each call returns a new stream over the same array, so the image can be read more than
		// once.
		return new ByteArrayInputStream(data);
	}

	@Override
	public String getContentType() {
		return contentType;
	}

}
