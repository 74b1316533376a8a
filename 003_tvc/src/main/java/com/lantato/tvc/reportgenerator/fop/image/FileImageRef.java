package com.lantato.tvc.reportgenerator.fop.image;

import com.lantato.tvc.core.io.TempFile;

import java.io.IOException;
import java.io.InputStream;

/**
 * Serves an image held in a temporary file; closing the stream deletes the file, so the image can
 * be read once.
 */
public class FileImageRef implements ImageRef {

	/**
	 * Closing the stream from getInputStream deletes the file, so this field is only good for one
	 * read.
	 */
	private final TempFile file;
	private final String contentType;

	public FileImageRef(TempFile file, String contentType) {
		this.file = file;
		this.contentType = contentType;
	}

	@Override
	public InputStream getInputStream() throws IOException {
		// Passing true is what the class comment relies on to delete the file on close; call this
		// once per image.
		return file.getInputStream(true);
	}

	@Override
	public String getContentType() {
		return contentType;
	}

}
