package com.lantato.tvc.core.util.i18n;

import com.lantato.tvc.core.util.StringUtils;

import java.util.Locale;
import java.util.StringTokenizer;

/**
 * General utility methods for internationalization.
 * 
 */
public final class I18nUtils {
	
	private I18nUtils() {
		// Should not be instantiated
	};
	
	/**
	 * Parses a locale specification (as specified by
	 * {@link Locale#toString()}) returning the corresponding
	 * {@link Locale} object, or <code>null</code> if the input
	 * was blank or <code>null</code>.
	 * 
	 * @param spec   The locale specification to parse.
	 * @return       The built {@link Locale}, or <code>null</code> if
	 *               the input was blank or <code>null</code>.
	 */
	public static Locale parseLocale(String spec) {
		return parseLocale(spec, null);
	}
	
	
	/**
	 * Parses a locale specification (as specified by
	 * {@link Locale#toString()}) returning the corresponding
	 * {@link Locale} object, or the <code>defaultLocale</code>
	 * if the input was blank or <code>null</code>.
	 * 
	 * @param spec   The locale specification to parse.
	 * @param defaultLocale The value to return for blank input.
	 * @return       The built {@link Locale}, or the default
	 *               value specified if the input was blank or <code>null</code>.
	 */
	public static Locale parseLocale(String spec, Locale defaultLocale) {
		// Whitespace-only input counts as blank and yields the default locale.
		if (!StringUtils.isOnlyWhitespaceOrEmpty(spec)) {
			String language = "";
			String country  = "";
			String variant  = "";

			// Empty tokens are skipped, so "en__US" gives language "en" and country "US", and any
			// fourth part is ignored.
			StringTokenizer tok = new StringTokenizer(spec, "_", false);
			if (tok.hasMoreTokens()) {
				language = tok.nextToken();

				if (tok.hasMoreTokens()) {
					country = tok.nextToken();

					if (tok.hasMoreTokens()) {
						variant = tok.nextToken();
					}
				}
			}

			// For example "sv_SE" gives language "sv", country "SE" and an empty variant.
			return new Locale(language, country, variant);
		} else {
			return defaultLocale;
		}
	}

}
