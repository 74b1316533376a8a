/*
 * Lists the image formats that a column setting can name. Each format has a SymbolicName and a few
 * lowercase aliases. parse compares the text, ignoring case, with the SymbolicName's get() value
 * and its symbolic name. It also passes the lowercased text to StringUtils.contains with the
 * aliases, and returns the first match in declaration order or else the fallback.
 */
package com.lantato.tvc.core.gui.image;

import com.lantato.tvc.core.db.aef.naming.SymbolicName;
import com.lantato.tvc.core.util.StringUtils;

public enum ImageFormat {
	
	GENERIC("format_generic", "generic", "Generic"),
	THUMBNAIL("format_mxThumbnailImage", "mxThumbnail Image", "thumbnail", "thumb"),
	SMALL("format_mxSmallImage", "mxSmall Image", "small"),
	MEDIUM("format_mxMediumImage", "mxMedium Image", "medium"),
	LARGE("format_mxLargeImage", "mxLarge Image", "large"),
	DEFAULT("format_mxImage", "mxImage", "default", "image");

	private SymbolicName name;
	private String[] aliases;

	private ImageFormat(String symName, String realName, String... aliases) {
		name = new SymbolicName(symName, realName);
		this.aliases = aliases;
	}

	public String getName() {
		return name.get();
	}

	public static ImageFormat parse(String s) {
		// With no fallback, text that matches no format yields null.
		return parse(s, null);
	}

	public static ImageFormat parse(String s, ImageFormat defaultFormat) {
		// Lowercasing lets mixed-case aliases match; for example "Thumb" becomes "thumb", which is
		// listed for THUMBNAIL.
		if (!StringUtils.isOnlyWhitespaceOrEmpty(s)) {
			for (ImageFormat format : values()) {
				if (s.equalsIgnoreCase(format.name.get()) || s.equalsIgnoreCase(format.name.getSymbolicName())
						|| StringUtils.contains(format.aliases, s.toLowerCase())) {
					return format;
				}
			}
		}
		return defaultFormat;
	}
}
