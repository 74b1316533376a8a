/*
 * Turns text into one of two modes, ignoring case: silverlight or default gives SILVERLIGHT, and
 * js or javascript gives JS.
 */
package com.lantato.tvc.core.gui.imageflow.model;

import com.lantato.tvc.core.util.StringUtils;

public enum Mode {
	SILVERLIGHT,
	JS;

	public static Mode parse(final String s) {
		return parse(s, null);
	}

	public static Mode parse(final String s, final Mode defaultMode) {
		Mode mode = defaultMode;
		if (!StringUtils.isOnlyWhitespaceOrEmpty(s)) {
			final String mode_ = s.toLowerCase();
			if ("silverlight".equals(mode_) || "default".equals(mode_)) {
				mode = Mode.SILVERLIGHT;
			} else if ("js".equals(mode_) || "javascript".equals(mode_)) {
				mode = Mode.JS;
			}
		}
		// Blank or unknown text keeps the fallback, and a null fallback becomes SILVERLIGHT, so
		// parse("Flash") gives SILVERLIGHT.
		return (mode == null) ? getDefault() : mode;
	}

	public static Mode getDefault() {
		return SILVERLIGHT;
	}
}
