package com.lantato.tvc.core.util.i18n;

import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.db.aef.properties.SuiteStringResource;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;
import com.lantato.tvc.struts.util.MessageResources;

import java.util.Locale;

/**
 * Provides translation of application text messages (e.g. error messages).
 * 
 */
public class ApplicationMultilingualText implements ResolvedMultilingualText {
	
	private static final Logger logger = Logger.getLogger(ApplicationMultilingualText.class);
	
	/**
	 * The suite that this text resource is registered with (may be <code>null</code>
	 * or the empty string).
	 */
	private volatile String registeredSuite;

	/**
	 * The key used to search for the resource (may be <code>null</code>).
	 */
	private final MultilingualText key;
	
	/**
	 * The arguments to pass to the message formatter (which will be used
	 * to construct the displayed message). A <code>null</code> value means
	 * that no arguments will be used.
	 */
	private final Object[] args;
	
	/**
	 * Determines whether this object will return the input key
	 * if no text could be resolved (<code>true</code>) or return
	 * <code>null</code> (<code>false</code>).
	 */
	private final boolean returnKey;
	
	/**
	 * Constructs a new usable text resource pointer.
	 * When the resolved text is fetched, it will return the input key
	 * if no text could be resolved.
	 * 
	 * @param key           The key pointing to the text resource.
	 */
	public ApplicationMultilingualText(String key) {
		// The cast selects the String overload, which wraps the key in a SimpleMultilingualText; a
		// bare null would be ambiguous between the two two-argument constructors.
		this(null, key);
	}
	
	/**
	 * Constructs a new usable text resource pointer.
	 * If the resolved text will be fetched, it will return the input key
	 * if no text could be resolved.
	 * 
	 * @param key           The key pointing to the text resource.
	 */
	public ApplicationMultilingualText(final MultilingualText key) {
		this(null, key);
	}
	
	/**
	 * Constructs a new usable text resource pointer.
	 * When the resolved text is fetched, it will return the input key
	 * if no text could be resolved.
	 * @param registeredSuite The registered suite that this text resource
	 *                      will be loaded from, or <code>null</code> or
	 *                      the empty string to skip the suite lookup.
	 * @param key           The key pointing to the text resource.
	 */
	public ApplicationMultilingualText(final String registeredSuite, final String key) {
		this(registeredSuite, key, null, true);
	}
	
	/**
	 * Constructs a new usable text resource pointer.
	 * If the resolved text will be fetched, it will return the input key
	 * if no text could be resolved.
	 * @param registeredSuite The registered suite that this text resource
	 *                      will be loaded from, or <code>null</code> or
	 *                      the empty string to skip the suite lookup.
	 * @param key           The key pointing to the text resource.
	 */
	public ApplicationMultilingualText(final String registeredSuite, final MultilingualText key) {
		this(registeredSuite, key, null, true);
	}
	
	/**
	 * Constructs a new text object.
	 * @param registeredSuite The registered suite that this text resource
	 *                      will be loaded from, or <code>null</code> or
	 *                      the empty string to skip the suite lookup.
	 * @param key           The key pointing to the text resource.
	 * @param args          The arguments to pass to the message formatter.
	 *                      Put <code>null</code> here to disable.
	 * 
	 * @param returnKey     Determines what this object does if no text
	 *                      can be resolved for the requested locale.
	 *                      If <code>false</code> is specified, then
	 *                      <code>null</code> is returned; otherwise the
	 *                      resolved key is returned instead.
	 */
	public ApplicationMultilingualText(final String registeredSuite, final String key, final Object[] args, final boolean returnKey) {
		this(registeredSuite, new SimpleMultilingualText(key), args, returnKey);
	}
		
	/**
	 * Constructs a new text object.
	 * @param registeredSuite The registered suite that this text resource
	 *                      will be loaded from, or <code>null</code> or
	 *                      the empty string to skip the suite lookup.
	 * @param key           The key pointing to the text resource.
	 * @param args          The arguments to pass to the message formatter.
	 *                      Put <code>null</code> here to disable.
	 * 
	 * @param returnKey     Determines what this object does if no text
	 *                      can be resolved for the requested locale.
	 *                      If <code>false</code> is specified, then
	 *                      <code>null</code> is returned; otherwise the
	 *                      resolved key is returned instead.
	 */
	public ApplicationMultilingualText(final String registeredSuite, final MultilingualText key, final Object[] args, final boolean returnKey) {
		this.registeredSuite = registeredSuite;
		this.key             = key;
		this.args            = args;
		this.returnKey       = returnKey;
	}
	
	
	/**
	 * Sets the registered suite that this object will load the resource from.
	 * @param registeredSuite The name of the registered suite, or <code>null</code>
	 *                        to skip the suite lookup.
	 */
	public void setRegisteredSuite(String registeredSuite) {
		this.registeredSuite = registeredSuite;
	}
	
	/**
	 * Gets the text on the default locale.
	 *
	 * @return Localized text, or <code>null</code> or the input key if
	 *         no message could be found for the locale.
	 */
	@Override
	public String getText() {
		return getText(null);
	}
	
	/**
	 * Gets the text on the specified locale.
	 *
	 * @param inLocale the locale to show the text in.
	 * 
	 * @return Localized text, or <code>null</code> or the input key if
	 *         no message could be found for the locale.
	 */
	@Override
	public String getText(final Locale inLocale) {

		// Stays null when there is no key or the key has no text for the locale, so with returnKey
		// set the caller then gets null rather than a key.
		String strKey = null;
		if (key != null) {
			// The key is itself multilingual, so the lookup key may differ per locale; it is
			// resolved first and used for both the suite and the message resource lookups.
			strKey = key.getText(inLocale);

			if (strKey != null) {

				// Read once into a local because the field is volatile and may be changed by
				// setRegisteredSuite between the blank check and the lookup.
				String rs = registeredSuite;
				// A null, empty or whitespace-only suite skips the suite lookup and goes straight
				// to the TVC message resources.
				if (!StringUtils.isOnlyWhitespaceOrEmpty(rs)) {

					// The suite takes precedence: a value found here is returned without
					// consulting the TVC message resources.
					SuiteStringResource ssr = SuiteStringResource.getSuiteStringResource(rs);
					if (ssr != null) {
						String value = ssr.getProperty(strKey, inLocale);
						if (value != null) {
							if (logger.isDebugEnabled()) {
								logger.debug("Resolved key " + strKey + " (suite=" + rs + ")");
							}
							return value;
						}
					}
				}

				MessageResources mr = TVCSystem.getInstance().getMessageResources();
				if (mr != null) {
					String value = null;
					try {
						// An empty argument array is treated like null so the plain lookup is used
						// and the text is not run through argument formatting.
						if (args != null && args.length > 0) {
							value = mr.getMessage(inLocale, strKey, args);
						} else {
							value = mr.getMessage(inLocale, strKey);
						}
					} catch (IllegalArgumentException iae) {
						// value remains == null
					}

					// A value wrapped in "???" on both ends is taken as the marker for a missing
					// key, e.g. "???my.key???", and is not returned as a translation.
					if (value != null && !(value.startsWith("???") && value.endsWith("???"))) {
						if (logger.isDebugEnabled()) {
							logger.debug("Resolved key " + strKey + " (TVC)");
						}
						return value;
					}
				}
			}
		}

		// Reached when neither source produced text; returnKey decides between the resolved key
		// string and null.
		return returnKey ? strKey : null;
	}
	
	/**
	 * Returns the lookup key of this text.
	 *
	 * @return the key, or <code>null</code> if no key is set.
	 */
	@Override
	public String getKey() {
		if (key != null) {
			// A resolved key reports its own lookup key; any other text reports its default-locale
			// text.
			if (key instanceof ResolvedMultilingualText) {
				return ((ResolvedMultilingualText) key).getKey();
			}
			return key.getText();
		}
		return null;
	}
	
	/**
	 * Gets the registered suite that this object will fetch text from.
	 * 
	 * @return The name of the registered suite that this object will fetch
	 *         text from, can be <code>null</code> or the empty string if
	 *         no suite lookup is done.
	 */
	@Override
	public String getRegisteredSuite() {
		return registeredSuite;
	}
	
	@Override
	public String toString() {
		// Uses the key's own toString, which for a SimpleMultilingualText is its default text.
		return "[key=" + key + ", registeredSuite=" + registeredSuite + "]";
	}
}
