package com.lantato.tvc.core.gui.image;

import com.lantato.tvc.batik.ext.awt.image.codec.png.PNGEncodeParam;
import com.lantato.tvc.batik.ext.awt.image.codec.png.PNGImageEncoder;
import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.util.ImageUtils;
import com.lantato.tvc.core.util.StringUtils;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.io.IOException;
import java.io.OutputStream;

public abstract class TextToImage {

	private static final RenderingHints DEFAULT_HINTS = createRenderingHints();

	/**
	 * Loaded lazily in getDefaultFont; this field is not volatile, unlike the factory field in
	 * ImageURLFactory.
	 */
	private static Font defaultFont;

	private static RenderingHints createRenderingHints() {
		RenderingHints hints = new RenderingHints(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
		hints.add(new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON));
		hints.add(new RenderingHints(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON));
		hints.add(new RenderingHints(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY));
		return hints;
	}

	/**
	 * Writes the given text in the desired font color on the invisible background. The angle is given in degrees.
	 * 
	 * @param out
	 *            The outputstream where the image will be written
	 * @param text
	 *            The text to rotate as an image.
	 * @param font
	 *            The font that will be used, if none is given a default font, described in, TVC Default Font
	 *            #getDefaultFont(), will be used.
	 * @param color
	 *            The color of the text in the new image, null means black !
	 * @param angle
	 *            The angle to rotate the text in degrees
	 * @param bgFillColor
	 *            The background color to use in the image (bits per pixel will differ depending on whether or not it's
	 *            set or not).
	 * @param png
	 *            if image is to be created as a png.
	 * @throws IOException
	 */
	public static void rotateText(OutputStream out, String text, Font font, Color color, int angle, Color bgFillColor, boolean png) throws IOException {
		rotateText(out, new String[] {text}, font, color, angle, bgFillColor, png);
	}

	/**
	 * Writes the given lines of text as a rotated image to the outputstream, as PNG or GIF.
	 */
	public static void rotateText(OutputStream out, String[] text, Font font, Color color, int angle, Color bgFillColor, boolean png) throws IOException {
		// Fails fast here, before any rendering work is done.
		if (out == null) { throw new NullPointerException("No outputstream provided!"); //$NON-NLS-1$
		}

		BufferedImage result = rotateText(text, font, color, angle, bgFillColor);
		if (png) {
			PNGEncodeParam.RGB params = new PNGEncodeParam.RGB();
			PNGImageEncoder encoder = new PNGImageEncoder(out, params);
			encoder.encode(result);
		} else {
			// When png is false, the image is GIF-encoded.
			ImageUtils.gifencode(result, out);
		}
	}

	/**
	 * Rotates the given text with the desired font color on the invisible background. The angle is given in degrees.
	 * 
	 * @param text
	 *            The text to rotate as an image, if the text contains \n, these will be handled as line breaks.
	 * @param font
	 *            The font that will be used, if none is given a default font, described in TVC Default Font
	 *            #getDefaultFont(), will be used.
	 * @param color
	 *            The color of the text in the new image, null means black !
	 * @param angle
	 *            The angle to rotate the text in degrees
	 * @param bgFillColor
	 *            The background color to use in the image (bits per pixel will differ depending on whether or not it's
	 *            set or not).
	 * @return The generated image of the given text.
	 */
	public static BufferedImage rotateText(String text, Font font, Color color, int angle, Color bgFillColor) {
		return rotateText(StringUtils.split(text, "\n"), font, color, angle, bgFillColor); //$NON-NLS-1$
	}

	/**
	 * Rotates the given texts with the desired font color on the invisible background. The angle is given in degrees.
	 * 
	 * @param texts
	 *            The texts that will be placed like lines of text.
	 * @param font
	 *            The font that will be used, if none is given a default font, described in, TVC Default Font
	 *            #getDefaultFont(), will be used.
	 * @param color
	 *            The color of the text in the new image, null means black !
	 * @param angle
	 *            The angle to rotate the text in degrees
	 * @param bgFillColor
	 *            The background color to use in the image (bits per pixel will differ depending on whether or not it's
	 *            set or not).
	 * 
	 * @return The generated image of the given text.
	 */
	public static BufferedImage rotateText(String[] texts, Font font, Color color, int angle, Color bgFillColor) {
		// Lines are trimmed in place, which modifies the caller's array; null lines become empty.
		if (texts == null) {
			texts = new String[] {""}; //$NON-NLS-1$
		} else {
			for (int i = 0; i < texts.length; i++) {
				if (texts[i] == null) {
					texts[i] = ""; //$NON-NLS-1$
				} else {
					texts[i] = texts[i].trim();
				}
			}
		}
		if (color == null) {
			color = Color.black;
		}
		if (font == null) {
			// fetch the default font if needed.
			font = getDefaultFont();
		}

		// Negative angles are wrapped once, so -90 becomes 270. Anything still outside 0..360, for
		// example -400 or 500, falls back to 270.
		if (angle < 0) {
			angle = 360 + angle;
		}
		// make sure we have a valid angle.
		if (angle < 0 || angle > 360) {
			angle = 270;
		}

		// create the BufferedImage
		int imageType = bgFillColor != null ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB;

		int[] bounds = new int[texts.length];
		int[] heights = new int[texts.length];

		int width = 0;
		int height = 0;

		// calculate space
		for (int i = 0; i < texts.length; i++) {
			// A 1x1 image only provides a FontRenderContext for measuring the text, so the
			// measurements use the same hints as the final drawing.
			BufferedImage tempImage = new BufferedImage(1, 1, imageType);

			Graphics2D g2 = createGraphics(tempImage);

			FontRenderContext fc = g2.getFontRenderContext();
			Rectangle2D r = font.getStringBounds(texts[i], fc);
			// The negated Y of the bounds is the ascent, which is used as the baseline offset of
			// the line.
			bounds[i] = (int) -(r.getY());

			width = Math.max(width, (int) r.getWidth());
			// The image height is the sum of all line heights; the width is the widest line.
			heights[i] = (int) r.getHeight();
			height += heights[i];
		}

		// If every line is empty, width or height can be 0, and the BufferedImage constructor then
		// throws IllegalArgumentException.
		BufferedImage tempImage = new BufferedImage(width, height, imageType);
		Graphics2D g2 = createGraphics(tempImage);

		if (bgFillColor != null) {
			g2.setColor(bgFillColor);
			g2.fillRect(0, 0, width, height);
		}

		g2.setFont(font);

		if (color != null) {
			g2.setColor(color);
		} else {
			g2.setColor(Color.black);
		}

		// draw the text
		int lineTop = 0;
		for (int i = 0; i < texts.length; i++) {
			// The baseline of line i is placed at the accumulated heights of the previous lines
			// plus the line's own ascent.
			g2.drawString(texts[i], 0, lineTop + bounds[i]);
			lineTop += heights[i];
		}
		// this will be the result, the rotated image.
		return rotate(tempImage, imageType, width, height, angle);
	}

	/**
	 * Returns the default (System) font to use.
	 * 
	 * @return The default font.
	 */
	private static Font getDefaultFont() {
		if (defaultFont == null) {
			synchronized (TextToImage.class) {
				if (defaultFont == null) {
					// The property is read through Font.decode; a blank value falls back to
					// "arial-plain-12", meaning Arial, plain, 12 points.
					String value = TVCSystem.getInstance().getProperty("tvc.core.image.textToImage.font", "arial-plain-12");
					if (StringUtils.isOnlyWhitespaceOrEmpty(value)) {
						value = "arial-plain-12";
					}
					defaultFont = Font.decode(value);
				}

			}
		}
		return defaultFont;
	}

	/**
	 * Creates a Graphics2D object and sets the rendering hints to make the rendering quality look good!
	 */
	private static Graphics2D createGraphics(BufferedImage img) {
		Graphics2D g2 = img.createGraphics();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g2.setRenderingHint(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_ENABLE);
		g2.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
		return g2;
	}

	/**
	 * This methods returns a buffered image with the contents of an image rotated by the angle theta (in degrees).
	 * 
	 * @param image
	 *            the image to be rotated
	 * @param angleInDegrees
	 *            the angle by which the original image should be rotated
	 * @return returns the original image rotate by theta angle.
	 */
	public static BufferedImage rotate(BufferedImage image, int imageType, int width, int height, int angleInDegrees) {

		// 0 and 360 return the input image itself, without a copy.
		if (angleInDegrees == 360 || angleInDegrees == 0) { return image; }

		int newWidth, newHeight; // dimensions of the transformed image
		double theta; // transformation angle
		double tx = 0, ty = 0;
		// The right angles use exact theta and offsets, so the output size is an exact swap or
		// copy of width and height, without rounding.
		if (angleInDegrees == 270) {
			theta = 1.5 * Math.PI;
			tx = 0;
			ty = width;

			newWidth = height;
			newHeight = width;
		} else if (angleInDegrees == 90) {
			theta = .5 * Math.PI;
			tx = height;
			ty = 0;

			newWidth = height;
			newHeight = width;
		} else if (angleInDegrees == 180) {
			theta = Math.PI;
			tx = width;
			ty = height;

			newWidth = width;
			newHeight = height;
		} else {

			// For other angles the translation shifts the rotated corners back to non-negative
			// coordinates; which corner goes out of view depends on the quadrant.
			theta = Math.toRadians(angleInDegrees);

			double c_abs = Math.abs(Math.cos(theta));
			double s_abs = Math.abs(Math.sin(theta));

			if (angleInDegrees > 270) {
				tx = 0;
				ty = s_abs * width;
			} else if (angleInDegrees > 180) {
				tx = c_abs * width;
				ty = s_abs * width + c_abs * height;
			} else if (angleInDegrees > 90) {
				tx = c_abs * width + s_abs * height;
				ty = c_abs * height;
			} else {
				tx = s_abs * height;
				ty = 0;
			}

			// Determine bounding rect
			newWidth = (int) Math.round(c_abs * width + s_abs * height);
			newHeight = (int) Math.round(s_abs * width + c_abs * height);

		}

		AffineTransform at = new AffineTransform();

		/*
		 * Rotation of the image
		 */
		at.rotate(theta);

		/*
		 * Translation of rotated image to the visible area
		 */
		AffineTransform at2 = new AffineTransform();
		at2.translate(tx, ty);

		// Rotate first, then translate, so the translation is applied in output coordinates.
		at.preConcatenate(at2);

		BufferedImageOp bio = new AffineTransformOp(at, DEFAULT_HINTS);

		BufferedImage result = new BufferedImage(newWidth, newHeight, imageType);

		bio.filter(image, result);

		return result;

	}

	private TextToImage() {
		//FORBIDDEN
	}
}
