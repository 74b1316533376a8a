/*
 * A shared single instance of a MultilingualText whose two getText methods, with or without a
 * locale, both return null.
 */
package com.lantato.tvc.core.util.i18n;

import java.util.Locale;

/**
 * Will always return <code>null</code> for all methods.
 *
 */
public final class NullMultilingualText implements MultilingualText {

	/**
	 * Created when the class loads; getInstance returns this same object on every call.
	 */
	private static NullMultilingualText INSTANCE = new NullMultilingualText();
	
	public static MultilingualText getInstance() {
		return INSTANCE;
	}
	
	@Override
	public String getText() {
		return null;
	}

	@Override
	public String getText(Locale inLocale) {
		return null;
	}

}
