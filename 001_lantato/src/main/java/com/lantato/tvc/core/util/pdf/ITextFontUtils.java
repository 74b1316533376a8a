package com.lantato.tvc.core.util.pdf;

import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.TVCSystemProperties;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Level;
import com.lantato.tvc.log4j.Logger;
import com.lantato.tvc.lowagie.text.Font;
import com.lantato.tvc.lowagie.text.FontFactory;
import com.lantato.tvc.lowagie.text.pdf.BaseFont;

import java.awt.Color;

/**
 * Utilities for creating Font objects to be used in iText documents.
 * <p>
 * When first loaded, the property <code>tvc.core.itext.fontDirectories</code> will be read.
 * If it is set, it is expected to be a list of font directories separated by <code>|</code>,
 * each of which is registered with the iText FontFactory.
 * </p>
 * <p>
 * If the property is not set, the default directories of the iText FontFactory are registered.
 * </p>
 */

public class ITextFontUtils {

	/**
	 * Static registration runs once per class loader, so font directories are read only when this
	 * class is first used.
	 */
	private static final Logger logger = Logger.getLogger(ITextFontUtils.class);

	private static final String[] FALLBACK_FONTS;

	static {
		String fontDirectories = null;
		try {
			// Any failure reading the property leaves the value null, which falls through to
			// registering the default iText directories.
			fontDirectories = TVCSystem.getInstance().getProperty("tvc.core.itext.fontDirectories", TVCSystemProperties.ITEXT_FONT_DIRECTORIES_DEFAULT);
		} catch (Exception e) {
		}

		if(!StringUtils.isOnlyWhitespaceOrEmpty(fontDirectories)) {
			// add the font directories given in the property, with a separator of |
			String[] directories = StringUtils.split(fontDirectories, "|");
			// Each entry is trimmed, so spaces around the separator are allowed.
			for (String dirToAdd : directories) {
				String directory = dirToAdd.trim();
				if (logger.isDebugEnabled()) {
					logger.debug("About to register directory with fonts to itext [dir="	+ directory + "]");
				}
				// The count is only logged; a directory yielding zero fonts is not treated as an
				// error.
				int nrOfFontsInPath = FontFactory.registerDirectory(directory);
				if (logger.isDebugEnabled()) {
					logger.debug("Got " + nrOfFontsInPath + " font" + (nrOfFontsInPath > 1 ? "s" : "")
							+ " from directory '" + directory + "'");
				}
			}
		} else {
			// default action, register all the default directories as given in the iText FontFactory.
			int nrOfFontsInPath = FontFactory.registerDirectories();
			if (logger.isDebugEnabled()) {
				logger.debug("Got " + nrOfFontsInPath + " font" + (nrOfFontsInPath > 1 ? "s" : "")
						+ " from the default directories");
			}
		}

		// Fallback order matters: getFont tries these names from first to last and keeps the first
		// that can be created.
		FALLBACK_FONTS = new String[4];
		FALLBACK_FONTS[0] = "Times-Roman";
		FALLBACK_FONTS[1] = "Times";
		FALLBACK_FONTS[2] = "Helvetica";
		FALLBACK_FONTS[3] = "Courier";
	}

	private ITextFontUtils() {
		/** hidden **/
	}

	/**
	 * Shorthand that embeds the font, uses no style and leaves color null, so getFontImpl turns it
	 * black.
	 */
	public static Font getFont(String fontName, String encoding, int fontSize) {
		return getFont(fontName, encoding, true, fontSize, false, false, false, false, null);
	}

	/**
	 * May return null if neither the requested font nor any fallback could be created; callers
	 * must check.
	 */
	public static Font getFont(String fontName, String encoding, boolean embed, int fontSize, boolean bold, boolean italic, boolean strikeThrough, boolean underline, Color color) {
		Font f = getFontImpl(fontName, encoding, embed, fontSize, bold, italic, strikeThrough, underline, color);
		if (f == null) {
			// try the fallback fonts in order until one can be created
			for (int i = 0; (f == null) && (i < FALLBACK_FONTS.length); i++) {
				if(logger.isEnabledFor(Level.WARN)) {
					logger.warn("The font '" + fontName + "' could not be created." + "Will try another font: " + FALLBACK_FONTS[i]);
				}
				// The fallback name replaces fontName, so the next warning names the fallback that
				// just failed rather than the original font.
				fontName = FALLBACK_FONTS[i];
				f = getFontImpl(fontName, encoding, embed, fontSize, bold, italic, strikeThrough, underline, color);
			}
			if (f == null) {
				logger.error("No font could be created????");
			}
		}
		return f;
	}

	private static Font getFontImpl(String fontName, String encoding, boolean embed, int fontSize, boolean bold, boolean italic, boolean strikeThrough, boolean underline,
			Color color) {

		// Built only when debug is enabled; otherwise the info message on failure prints null for
		// the parameters.
		String paramString = null;
		if (logger.isDebugEnabled()) {
			paramString = "fontName=" + fontName + ", encoding=" + encoding + ", embed=" + embed + ", fontSize="
					+ fontSize + ", bold=" + bold + ", italic=" + italic + ", strikeThrough=" + strikeThrough + ", underline="
					+ underline + ", color=" + (color != null ? color.toString() : "<black>");
		}

		try {
			if (color == null) {
				color = Color.black;
			}

			if (encoding == null) {
				// A null encoding defaults to Cp1252.
				encoding = BaseFont.CP1252;
			}

			// Style flags are ORed together, so several can be combined, e.g. bold plus underline.
			int style = Font.NORMAL;

			if (bold) {
				style = style | Font.BOLD;
			}
			if (italic) {
				style = style | Font.ITALIC;
			}
			if (strikeThrough) {
				style = style | Font.STRIKETHRU;
			}
			if (underline) {
				style = style | Font.UNDERLINE;
			}

			// Names unknown to the FontFactory registry are passed straight to BaseFont, which
			// covers built-in names such as the fallbacks; the encoding and embed flag are only
			// used on that path.
			if (!FontFactory.contains(fontName)) {
				if (logger.isDebugEnabled()) {
					logger.debug("About to create font [" + paramString + "]");
				}
				BaseFont bf = BaseFont.createFont(fontName, encoding, embed);
				return new Font(bf, fontSize, style, color);
			} else {
				return FontFactory.getFont(fontName, fontSize, style, color);
			}
		} catch (Exception e) {
			if(logger.isInfoEnabled()) {
				logger.info("Could not create font [" + paramString + "]");
			}
			return null;
		}
	}

}
