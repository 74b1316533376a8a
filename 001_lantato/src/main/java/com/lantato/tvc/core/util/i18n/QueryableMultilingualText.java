package com.lantato.tvc.core.util.i18n;

import java.util.Iterator;
import java.util.Locale;

/**
 * Extension to {@link MultilingualText} that allows inspection of available
 * languages.
 *
 */
public interface QueryableMultilingualText extends MultilingualText {
	

	/**
	 * Gets an iterator over the locales for which text is stored
	 * (the default text, if specified, is not included in this list).
	 * 
	 * @return an {@link Iterator} over the locales that have a
	 *         string resource.
	 *         
	 * @see MutableMultilingualText 
	 */
	public Iterator<Locale> getLocales();
	
}
