package com.lantato.tvc.core.util.i18n;

import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.log4j.Logger;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Provides translation of a loaded {@link ResourceBundle}.
 *
 */
public class ResourceBundleMultilingualText implements ResolvedMultilingualText {
	private static final Logger logger = Logger.getLogger(ResourceBundleMultilingualText.class);
	
	/**
	 * The default locale to use when translating the strings.
	 */
	private Locale defaultLocale;
	
	/**
	 * The base name that is passed to {@link ResourceBundle#getBundle(String, Locale)}
	 * to load the {@link ResourceBundle}; never <code>null</code>.
	 */
	private final String baseName;
	
	
	/**
	 * The key which will be looked up in the {@link ResourceBundle}; never <code>null</code>.
	 */
	private final String key;
	
	/**
	 * Constructs a new usable resource pointer.
	 * 
	 * @param baseName      The base name of the {@link ResourceBundle} to load
	 *                      this text with; cannot be <code>null</code>.
	 * @param key           The key pointing to the text resource;  cannot be <code>null</code>.
	 */
	public ResourceBundleMultilingualText(final String baseName, final String key) {
		this(baseName, key, null);
	}
	
	/**
	 * Constructs a new usable resource pointer.
	 * 
	 * @param baseName      The base name of the {@link ResourceBundle} to load
	 *                      this text with; cannot be <code>null</code>.
	 * @param key           The key pointing to the text resource;  cannot be <code>null</code>.
	 * @param defaultLocale The default locale to use when fetching strings,
	 *                      or <code>null</code> to use {@link TVCSystem}'s default
	 *                      locale.
	 */
	public ResourceBundleMultilingualText(final String baseName, final String key, final Locale defaultLocale) {

		if (baseName == null) {
			throw new NullPointerException();
		}
		this.baseName = baseName;
		
		
		if (key == null) {
			throw new NullPointerException();
		}
		this.key = key;
		
		Locale l = defaultLocale;
		if (l == null) {
			// Resolved once at construction; a null argument means the system locale at that
			// moment.
			l = TVCSystem.getInstance().getLocale();
		}
		this.defaultLocale = l;
	}
	
	/**
	 * @return the defaultLocale
	 */
	public Locale getDefaultLocale() {
		return defaultLocale;
	}
	
	/**
	 * @return the baseName
	 */
	public final String getBaseName() {
		return baseName;
	}

	/**
	 * @return the key
	 */
	@Override
	public final String getKey() {
		return key;
	}

	/**
	 * Gets the text on the default locale.
	 *
	 * @return Localized text or <code>null</code> if no message could be found
	 *         for the locale.
	 */
	@Override
	public String getText() {
		return getText(null);
	}

	
	/**
	 * Gets the text on the specified locale.
	 *
	 * @param inLocale the locale to show the text in, or <code>null</code>
	 *                 for the default locale.
	 * 
	 * @return Localized text, or <code>null</code> if no message could be found
	 *         for the locale.
	 */
	@Override
	public String getText(final Locale inLocale) {
		Locale l = inLocale;
		if (l == null) {
			l = getDefaultLocale();
		}
		
		try {
			if (logger.isDebugEnabled()) {
				logger.debug("Getting resource bundle [baseName=" + baseName + ", locale=" + l + "]");
			}
			
			// The bundle is looked up on each call, relying on ResourceBundle's own cache; a
			// missing bundle or key surfaces as MissingResourceException.
			ResourceBundle r = ResourceBundle.getBundle(baseName, l);
			
			if (logger.isDebugEnabled()) {
				logger.debug("Getting string [baseName=" + baseName + ", key=" + key + ", locale=" + r.getLocale() + "]");
			}
			
			return r.getString(key);
		} catch (MissingResourceException mre) {
			logger.error("Failed to get the specified resource [baseName=" + baseName + ", key=" + key + "]", mre);
			return null;
		} catch (ClassCastException cce) {
			// getString throws this when the bundle entry exists but is not a String.
			logger.error("Resource was not a java.lang.String [baseName=" + baseName + ", key=" + key + "]", cce);
			return null;
		}
	}
	
	/**
	 * Text representation (for debug).
	 */
	@Override
	public String toString() {
		// Resolves the text, so a missing resource logs an error and this returns null.
		return getText();
	}

	@Override
	public String getRegisteredSuite() {
		return null;
	}
}
