package com.lantato.tvc.core.util.i18n;

import java.util.Locale;

/**
 * Objects that have a {@link Locale} to use can implement
 * this interface.
 */
public interface LocaleProvider {
	
	/**
	 * @return The {@link Locale} for this object, may be <code>null</code>.
	 */
	public Locale getLocale();

}
