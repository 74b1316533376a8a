package com.lantato.tvc.core.util.i18n;

import java.util.Locale;

/**
 * API for fetching and/or generating texts in multiple languages.
 * <p>
 * Note that implementers must be thread safe.
 * 
 */
public interface MultilingualText {
	
	/**
	 * Returns the localized text on the default locale.
	 *
	 * @return the localized text, or <code>null</code> if no text has been
	 *         found for this locale.
	 */
	public String getText();
	
	/**
	 * Returns the localized text on the specified locale.
	 * 
	 * @param locale the locale to show the text for
	 *
	 * @return the localized text, or <code>null</code> if no text has been
	 *         found for this locale.
	 */
	public String getText(Locale locale);
	
}
