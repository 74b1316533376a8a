/*
 * Stand-in for the XMLmind XSL-FO Converter (XFC) class GraphicFactoryImpl, which can't be had:
 * the converter's own graphic factory; only its image writer is used.
 */
package com.lantato.tvc.xmlmind.fo.graphic;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public final class GraphicFactoryImpl {

	private GraphicFactoryImpl() {
	}

	/**
	 * Writes the image to the file in the given format (a MIME type). The resolution (pixels per
	 * inch) is not recorded in the file.
	 */
	public static void writeImage(BufferedImage image, double xResolution, double yResolution, String format,
			File file) throws IOException {
		if (!ImageIO.write(image, GraphicUtil.formatToSuffix(format), file)) {
			throw new IOException("no writer for " + format);
		}
	}
}
