package com.lantato.tvc.reportgenerator.fop.image;

import com.lantato.tvc.log4j.Logger;

/**
 * Holder class for some constants and fallback methods.
 */
public abstract class ImageStreamUtils {

	/**
	 * Logger.
	 */
	private static final Logger logger = Logger.getLogger(ImageStreamUtils.class);

	/**
	 * GIF constant.
	 */
	private static final String TYPE_GIF = "gif";

	/**
	 * PNG constant.
	 */
	private static final String TYPE_PNG = "png";

	/**
	 * JPG constant.
	 */
	private static final String TYPE_JPG = "jpg";

	/**
	 * Default image, used to GIF images.
	 */
	public static final ImageRef GIF_FALLBACK = new BrokenImageRef(TYPE_GIF);

	/**
	 * Default image, used to PNG images.
	 */
	public static final ImageRef PNG_FALLBACK = new BrokenImageRef(TYPE_PNG);

	/**
	 * Default image, used to JPEG images.
	 */
	public static final ImageRef JPG_FALLBACK = new BrokenImageRef(TYPE_JPG);

	/**
	 * Private constructor.
	 */
	private ImageStreamUtils() {
		// Do nothing.
	}

	/**
	 * Get a default image(fallback image) used when we cant fetch the correct
	 * image.
	 * 
	 * @param format  The format of the image. (Can be null and in that case the
	 *                 file will be used).
	 * @param file    The file name. (Can be null and in that case the format
	 *                 will be used).
	 * @return A default image to the format or a GIF(broken) image if we don't
	 *         have a fallback image.
	 */
	public static ImageRef getFallbackImage(String format, String file) {
		// The file name is checked before the format, so a name like "logo.png" wins over a format
		// of "gif"; matching is by suffix only, so "x.mygif" also counts as GIF.
		if (null != file) {
			String s = file.toLowerCase();
			if (s.endsWith(TYPE_GIF)) {
				return GIF_FALLBACK;
			} else if (s.endsWith(TYPE_JPG)) {
				return JPG_FALLBACK;
			} else if (s.endsWith(TYPE_PNG)) {
				return PNG_FALLBACK;
			}
		}
		// The format must match exactly, ignoring case; "jpeg" does not match "jpg" and falls
		// through to the GIF default.
		if (null != format) {
			String s = format.toLowerCase();
			if (s.equals(TYPE_GIF)) {
				return GIF_FALLBACK;
			} else if (s.equals(TYPE_JPG)) {
				return JPG_FALLBACK;
			} else if (s.equals(TYPE_PNG)) {
				return PNG_FALLBACK;
			}
		}
		if (logger.isDebugEnabled()) {
			logger.debug(
					"Unable to generate a fallback image as the file/format is unknown.\nWill try to use a GIF image as a default image "
					+ "[format=" + format + ", file=" + file + "]");
		}
		// Unknown or null inputs always yield the GIF fallback, never null.
		return GIF_FALLBACK;
	}

}
