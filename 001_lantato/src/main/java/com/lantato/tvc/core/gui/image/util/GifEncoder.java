package com.lantato.tvc.core.gui.image.util;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/**
 * Writes an image as GIF, using the Java image I/O GIF writer, which reduces the colours to a
 * palette of at most 256.
 */
public class GifEncoder {

	private final Image image;

	private final OutputStream out;

	public GifEncoder(Image image, OutputStream out) {
		this.image = image;
		this.out = out;
	}

	/**
	 * Images that are not yet loaded, with no width or height, cannot be encoded.
	 */
	public void encode() throws IOException {
		BufferedImage bi;
		// A BufferedImage is written as it is, without the size check below.
		if (image instanceof BufferedImage) {
			bi = (BufferedImage) image;
		} else {
			// AWT gives -1 while the size is not yet known, which is why unloaded images are
			// refused.
			int w = image.getWidth(null);
			int h = image.getHeight(null);
			if (w <= 0 || h <= 0) {
				throw new IOException("The image has no size");
			}
			// ARGB keeps the transparency of the source image when it is drawn.
			bi = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = bi.createGraphics();
			g.drawImage(image, 0, 0, null);
			g.dispose();
		}
		// ImageIO.write returns false when no GIF writer fits. The stream is not closed here; it
		// stays with the caller.
		if (!ImageIO.write(bi, "gif", out)) {
			throw new IOException("No GIF writer for this image");
		}
	}
}
