package com.lantato.tvc.core.gui.image.util;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;

/**
 * An image encoded as GIF reads back with the same size and colours.
 */
public class GifEncoderTest {

	@Test
	public void encodedImageReadsBack() throws Exception {
		BufferedImage image = new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 20; x++) {
			for (int y = 0; y < 10; y++) {
				image.setRGB(x, y, x < 10 ? 0xff0000 : 0x0000ff);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new GifEncoder(image, out).encode();

		byte[] gif = out.toByteArray();
		assertEquals("GIF89a", new String(gif, 0, 6, "US-ASCII"));
		BufferedImage read = ImageIO.read(new ByteArrayInputStream(gif));
		assertEquals(20, read.getWidth());
		assertEquals(10, read.getHeight());
		assertEquals(0xff0000, read.getRGB(0, 0) & 0xffffff);
		assertEquals(0x0000ff, read.getRGB(19, 9) & 0xffffff);
	}
}
