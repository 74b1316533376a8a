package com.lantato.tvc.core.util.i18n;

import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.struts.util.MessageResources;

import java.util.Locale;

/**
 * Provides translation of application text messages.
 * 
 */
public class MessageResourcesMultilingualText implements ResolvedMultilingualText {
	
	/**
	 * The default locale to use when translating the strings.
	 */
	private final Locale defaultLocale;
	/**
	 * The {@link MessageResources} where the texts are stored; never
	 * <code>null</code>.
	 */
	private final MessageResources resources;
	
	/**
	 * The key used to search for the resource; never <code>null</code>.
	 */
	private final String key;
	
	/**
	 * The arguments to pass to the message formatter (which will be used
	 * to construct the displayed message). A <code>null</code> value means
	 * that no arguments will be used.
	 */
	private final Object[] args;
	
	/**
	 * Constructs a new usable text resource pointer.
	 *
	 * @param resources     The messageresources to load the key from.
	 * @param key           The key pointing to the text resource.
	 * 
	 * @throws NullPointerException if <code>resources</code> is <code>null</code>.
	 * @throws NullPointerException if <code>key</code> is <code>null</code>.
	 */
	public MessageResourcesMultilingualText(MessageResources resources, String key) {
		this(resources, key, null);
	}
	
	/**
	 * Constructs a new usable text resource pointer.
	 *
	 * @param resources     The messageresources to load the key from.
	 * @param key           The key pointing to the text resource.
	 * @param defaultLocale The default locale to use when fetching strings,
	 *                      or <code>null</code> to use {@link TVCSystem}'s default
	 *                      locale.
	 * 
	 * @throws NullPointerException if <code>resources</code> is <code>null</code>.
	 * @throws NullPointerException if <code>key</code> is <code>null</code>.
	 */
	public MessageResourcesMultilingualText(MessageResources resources, String key, Locale defaultLocale) {
		this(resources, key, null, defaultLocale);
	}
	
	/**
	 * Constructs a new usable text resource pointer.
	 * 
	 * @param resources     The messageresources to load the key from; cannot
	 *                      be <code>null</code>.
	 * @param key           The key pointing to the text resource.
	 * @param args          Arguments to pass when formatting the loaded text.
	 * @param defaultLocale The default locale to use when fetching strings,
	 *                      or <code>null</code> to use {@link TVCSystem}'s default
	 *                      locale.
	 * 
	 * @throws NullPointerException if <code>resources</code> is <code>null</code>.
	 * @throws NullPointerException if <code>key</code> is <code>null</code>.
	 */
	public MessageResourcesMultilingualText(MessageResources resources, String key, Object[] args, Locale defaultLocale) {
		if (resources == null) {
			throw new NullPointerException();
		}
		this.resources = resources;
		
		if (key == null) {
			throw new NullPointerException();
		}
		this.key = key;
		
		this.args = args;
		
		// Resolved once at construction; later changes to the system locale do not affect this
		// object.
		if (defaultLocale == null) {
			defaultLocale = TVCSystem.getInstance().getLocale();
		}
		this.defaultLocale = defaultLocale;
	}
	
	/**
	 * @return the defaultLocale
	 */
	public Locale getDefaultLocale() {
		return defaultLocale;
	}
	
	/**
	 * Gets the {@link MessageResources} this object uses; never <code>null</code>.
	 */
	public final MessageResources getMessageResources() {
		return resources;
	}

	/**
	 * Gets the key used for loading the strings (used by
	 * {@link MessageResources}.)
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
		// The args are passed even when null, unlike ApplicationMultilingualText which picks the
		// no-argument lookup for null or empty args.
		return resources.getMessage(l, key, args);
	}
	
	/**
	 * Text representation (for debug).
	 */
	@Override
	public String toString() {
		// Resolves the text on every call, so printing this object performs a message lookup and
		// may give null.
		return getText();
	}

	@Override
	public String getRegisteredSuite() {
		// Message-resource texts never belong to a registered suite.
		return null;
	}
}
