package com.lantato.tvc.reportgenerator.fop.image;

import com.lantato.tvc.batik.ext.awt.image.codec.png.PNGEncodeParam;
import com.lantato.tvc.batik.ext.awt.image.codec.png.PNGImageEncoder;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Generate and hold the PNG image data.
 */
public final class PNGImageRef implements ImageRef {

	/**
	 * Bytes of the image.
	 */
	private final byte[] image;

	/**
	 * Create a new PNGImageRef.
	 * 
	 * @param image
	 *            Source image to generate a PNG from.
	 * @throws IOException
	 *             Creation of the PNG image failed.
	 */
	public PNGImageRef(final BufferedImage image) throws IOException {
		// The whole image is encoded eagerly into memory, so each getInputStream call can hand out
		// a fresh stream over the same bytes.
		final ByteArrayOutputStream out = new ByteArrayOutputStream();

		// RGB encode parameters are used for every source image.
		final PNGEncodeParam.RGB params = new PNGEncodeParam.RGB();

		final PNGImageEncoder encoder = new PNGImageEncoder(out, params);
		encoder.encode(image);

		this.image = out.toByteArray();
	}

	/**
	 * Content type.
	 * @return The content type, will be "image/png".
	 */
	@Override
	public String getContentType() {
		return "image/png";
	}

	/**
	 * Get a stream containing the image, as a PNG image.
	 * @return Stream pointing a PNG image.
	 * @throws IOException
	 *             If the reference no longer works.
	 */
	@Override
	public InputStream getInputStream() throws IOException {
		// A new stream is returned on each call, so callers may read the image more than once.
		return new ByteArrayInputStream(image);
	}

}
