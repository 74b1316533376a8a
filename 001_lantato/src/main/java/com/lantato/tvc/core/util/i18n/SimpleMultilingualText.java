package com.lantato.tvc.core.util.i18n;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Simple in-memory version of a {@link MutableMultilingualText}.
 * A "copy constructor" is available.
 * <p>
 * Implements {@link Serializable} in order to be able to be stored
 * in the session object.
 *
 */
public class SimpleMultilingualText implements QueryableMultilingualText, MutableMultilingualText, Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Maps locale string to text for that locale; the empty string
	 * is mapped to the default text. Never null.
	 */
	private final Map<String, String> data = new HashMap<String, String>();
	
	
	/**
	 * Copy constructor.
	 */
	protected SimpleMultilingualText(SimpleMultilingualText other) {
		// Copies the map entries; the strings are immutable, so the copy is independent of the
		// original.
		this.data.putAll(other.data);
	}
	
	/**
	 * Constructs a {@link SimpleMultilingualText} object
	 * with no texts; the default text is <code>null</code>.
	 */
	public SimpleMultilingualText() {
		this((String)null);
	}
	
	/**
	 * Constructs a simple multilingual object that will return
	 * the specified text for {@link #getText()} and
	 * {@link #getText(Locale)}, regardless of the specified
	 * locale.
	 * @param defaultText   The default text.
	 */
	public SimpleMultilingualText(String defaultText) {
		super();
		// Always stores the "" entry, even with a null value, so a new object is not empty by
		// isEmpty().
		setDefaultText(defaultText);
	}

	@Override
	public void setDefaultText(final String defaultText) {
		synchronized (data) {
			data.put("", defaultText);
		}
	}
	
	@Override
	public void addText(final String text, final Locale forLocale) {
		synchronized (data) {
			
			if (forLocale == null) {
				setDefaultText(text);
			} else {
				// Keyed by Locale.toString(), e.g. "en_US", which getText trims back one "_" part
				// at a time.
				data.put(forLocale.toString(), text);
			}
		}
	}
	
	/**
	 * Gets the text suitable for the default locale.
	 */
	@Override
	public String getText() {
		return getText(null);
	}


	/**
	 * Gets the text for the locale, falling back to less specific
	 * locales and finally to the default text.
	 */
	@Override
	public String getText(Locale inLocale) {
		// Falls back from most to least specific: "en_US_X" tries "en_US_X", "en_US", "en", then
		// "" (the default text).
		String localeStr = inLocale == null ? "" : inLocale.toString();
		
		while (localeStr != null) {
			String text = data.get(localeStr);
			if (text != null) {
				return text;
			}
			
			// The default entry "" has been tried, so there is nothing less specific left.
			if (localeStr.length() == 0) {
				break;
			}
			
			int underscore = localeStr.lastIndexOf('_');
			localeStr = underscore == -1 ? "" : localeStr.substring(0, underscore);
		}
		
		return null;
	}

	/**
	 * Returns a copy of this object.
	 * @return A new object containing the same data as this object.
	 */
	public SimpleMultilingualText copy() {
		return new SimpleMultilingualText(this);
	}
	
	@Override
	public String toString() {
		return getText();
	}

	@Override
	public void clear() {
		data.clear();
	}
	
	/**
	 * 
	 * @return <code>true</code> if this object contains no text entries.
	 */
	public boolean isEmpty() {
		return data.isEmpty();
	}
	
	@Override
	public Iterator<Locale> getLocales() {

		List<Locale> l = new ArrayList<Locale>(data.size());

		for (String str : data.keySet()) {
			// Skips the default-text entry, which is not a locale.
			if (str.length() == 0) {
				continue;
			}

			StringTokenizer tokens = new StringTokenizer(str, "_", false);
			// Keys come from Locale.toString(); one with an empty language such as "_US" would
			// tokenize with "US" as the language.
			String language = tokens.nextToken();
			String country = "";
			if (tokens.hasMoreTokens()) {
				country = tokens.nextToken();
			}
			String variant = "";
			if (tokens.hasMoreTokens()) {
				variant = tokens.nextToken();
			}
			
			l.add(new Locale(language, country, variant));
		}
		
		return l.iterator();
	}
}
