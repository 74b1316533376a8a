/*
 * Image reference that encodes an in-memory AWT image as GIF each time its stream is requested.
 */
package com.lantato.tvc.reportgenerator.fop.image;

import com.lantato.tvc.core.util.ImageUtils;

import java.awt.Image;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class GIFImageRef implements ImageRef {

	private final Image image;

	public GIFImageRef(Image image) {
		this.image = image;
	}

	@Override
	public InputStream getInputStream() throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ImageUtils.gifencode(image, baos);
		return new ByteArrayInputStream(baos.toByteArray());
	}

	@Override
	public String getContentType() {
		return "image/gif";
	}

}
