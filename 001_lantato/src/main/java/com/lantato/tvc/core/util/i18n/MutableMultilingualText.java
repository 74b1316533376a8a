package com.lantato.tvc.core.util.i18n;

import java.util.Locale;

/**
 * Extends {@link MultilingualText} with the ability to
 * store texts in multiple languages.
 * 
 * 
 */
public interface MutableMultilingualText extends MultilingualText {

	/**
	 * Sets the default text (or NULL for none).
	 * @param defaultText The new default text, or <code>null</code>
	 *                    to clear.
	 */
	public void setDefaultText(String defaultText);
	
	/**
	 * Sets the text for the specified locale, or the default text
	 * if <code>locale</code> is <code>null</code>.
	 * <p>
	 * If <code>text</code> is <code>null</code> then this method
	 * clears the text for <code>locale</code>, or the default text
	 * if that is the value of <code>locale</code>.
	 * 
	 * @param text the text
	 * @param locale the locale
	 */
	public void addText(String text, Locale locale);
	
	
	/**
	 * Clears the text for all languages, including the default.
	 */
	public void clear();
	
}
