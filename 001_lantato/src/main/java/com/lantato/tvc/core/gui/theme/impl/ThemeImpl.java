/*
 * Holds a named theme's artifacts, images, icons and string properties. Each lookup checks this
 * theme's own entries first and then asks the base theme, so a chain of themes acts as an
 * inheritance order in which the nearest theme wins. The add and set methods fill the stores.
 * Every typed property getter reads through the string getProperty and then parses the value or
 * falls back to the caller's default. validate gathers artifact and image ids from the whole
 * chain, then resolves each id through this theme so that only the winning entry is checked.
 */
package com.lantato.tvc.core.gui.theme.impl;

import com.lantato.tvc.commons.collections15.IteratorUtils;
import com.lantato.tvc.core.gui.theme.Artifact;
import com.lantato.tvc.core.gui.theme.Icon;
import com.lantato.tvc.core.gui.theme.Image;
import com.lantato.tvc.core.gui.theme.ResourceResolver;
import com.lantato.tvc.core.gui.theme.Theme;
import com.lantato.tvc.core.gui.theme.Validateable;
import com.lantato.tvc.core.gui.theme.ValidationCallback;
import com.lantato.tvc.core.gui.util.ColorUtils;
import com.lantato.tvc.core.util.MessageUtils;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;

import java.awt.Color;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

public class ThemeImpl implements Theme, Validateable {
	
	private final static Logger logger = Logger.getLogger(ThemeImpl.class);
	
	/**
	 * Starts with no entries and no base theme, so its lookups find nothing and the defaulting
	 * getters return their defaults.
	 */
	public static final Theme EMPTY_THEME = new ThemeImpl("undefined");
	
	private final String id;
	private ThemeImpl baseTheme;
	/**
	 * CASE_INSENSITIVE_ORDER makes "Logo" and "logo" the same key, so adding one replaces the
	 * other and either spelling finds it; the image and icon maps below behave the same way.
	 */
	private final Map<String, Artifact> artifacts = new TreeMap<String, Artifact>(String.CASE_INSENSITIVE_ORDER);
	private final Map<String, Image> images = new TreeMap<String, Image>(String.CASE_INSENSITIVE_ORDER);
	private final Map<String, Icon> icons = new TreeMap<String, Icon>(String.CASE_INSENSITIVE_ORDER);
	/**
	 * Unlike the three maps, property keys are case-sensitive, since Properties is a plain
	 * hashtable.
	 */
	private final Properties properties = new Properties();

	public ThemeImpl(String id) {
		this.id = id;
	}
	
	public void setBaseTheme(ThemeImpl baseTheme) {
		this.baseTheme = baseTheme;
	}
	
	@Override
	public Theme getBaseTheme() {
		return baseTheme;
	}

	@Override
	public String getId() {
		return id;
	}
	
	@Override
	public String getDisplayName(Locale locale) {
		String displayName = MessageUtils.getMessage(locale, "tvc.core.themes.displayName." + getId());
		// The message is rejected only when it both starts and ends with "???"; in that case, or
		// when it is null, the id is returned as the display name.
		if (displayName != null && (!displayName.startsWith("???") || !displayName.endsWith("???"))) {
			return displayName;
		}
		return getId();
	}

	public void addArtifact(String id, Artifact artifact) {
		if (StringUtils.isOnlyWhitespaceOrEmpty(id)) {
			throw new IllegalArgumentException("id cannot be null or empty");
		}
		if (artifact == null) {
			throw new NullPointerException("The 'artifact' arg cannot be null");
		}
		// A duplicate id is logged as an error but still replaces the earlier artifact, while
		// images and icons only log a warning.
		if (artifacts.containsKey(id)) {
			logger.error(String.format("Artifact %s already exists; you are trying to register another artifact with the same id!", id));
		}
		this.artifacts.put(id, artifact);
	}
	
	public void addImage(String id, Image image) {
		if (StringUtils.isOnlyWhitespaceOrEmpty(id)) {
			throw new IllegalArgumentException("id cannot be null or empty");
		}
		if (image == null) {
			throw new NullPointerException("The 'image' arg cannot be null");
		}
		if (images.containsKey(id)) {
			logger.warn(String.format("Overriding image %s", id));
		}
		this.images.put(id, image);
	}
	
	public void addIcon(String id, Icon icon) {
		if (StringUtils.isBlank(id)) {
			throw new IllegalArgumentException("id cannot be null or empty");
		}
		if (icon == null) {
			// A null icon raises IllegalArgumentException here, whereas a null artifact or image
			// raises NullPointerException.
			throw new IllegalArgumentException("The 'icon' arg cannot be null");
		}
		if (icons.containsKey(id)) {
			logger.warn(String.format("Overriding icon %s", id));
		}
		this.icons.put(id, icon);
	}
	
	public void setProperty(String id, String value) {
		if (StringUtils.isOnlyWhitespaceOrEmpty(id)) {
			throw new IllegalArgumentException("id cannot be null or empty");
		}
		// A null value makes Properties.setProperty throw NullPointerException, because Properties
		// is a Hashtable.
		this.properties.setProperty(id, value);
	}
	
	@Override
	public Artifact getArtifact(String id) {
		Artifact a = this.artifacts.get(id);
		// The base theme runs this same method, so the search climbs the chain until an entry is
		// found or the chain ends.
		if (a == null && baseTheme != null) {
			a = baseTheme.getArtifact(id);
		}
		
		return a;
	}
	
	@Override
	public Image getImage(String id) {
		Image i = this.images.get(id);
		if (i == null && baseTheme != null) {
			i = baseTheme.getImage(id);
		}
		// A found image with a null src counts as absent. Because that local entry stops the base
		// lookup, a theme can define an image without src to hide its base theme's image of the
		// same id.
		if (i != null && i.getSrc() == null) {
			return null;
		}
		return i;
	}
	
	@Override
	public Image getImage(String id, String defaultImageSrc, int defaultImageWidth, int defaultImageHeight) {
		Image image = getImage(id);
		if (image == null) {
			// A new default image is built on every miss; nothing is cached in the map.
			return new ImageImpl(defaultImageSrc, defaultImageWidth, defaultImageHeight);
		}
		
		return image;
	}
	
	@Override
	public Icon getIcon(String id) {
		Icon icon = icons.get(id);
		if (icon == null && baseTheme != null) {
			icon = baseTheme.getIcon(id);
		}

		return icon;
	}
	
	@Override
	public String getProperty(String id) {
		String value = (String)properties.getProperty(id);
		if (value == null && baseTheme != null) {
			value = baseTheme.getProperty(id);
		}
		
		return value;
	}
	
	@Override
	public String getProperty(String id, String defaultValue) {
		String value = getProperty(id);
		return value != null ? value : defaultValue;
	}
	
	@Override
	public int getProperty(String id, int defaultValue) {
		String value = getProperty(id);
		// Only a value that isInteger accepts is parsed; for example, "12" gives 12, while "abc"
		// gives the default.
		if (StringUtils.isInteger(value)) {
			return Integer.parseInt(value);
		}
		return defaultValue;
	}
	
	@Override
	public double getProperty(String id, double defaultValue) {
		String value = getProperty(id);
		if (StringUtils.isNumber(value)) {
			return Double.parseDouble(value);
		}
		return defaultValue;
	}
	
	@Override
	public boolean getProperty(String id, boolean defaultValue) {
		String value = getProperty(id);
		// The match happens after lowercasing, so "TRUE" or "False" are read, while "yes" or "1"
		// give the default.
		if (!StringUtils.isOnlyWhitespaceOrEmpty(value)) {
			value = value.toLowerCase();
			if (Boolean.FALSE.toString().equals(value)) {
				return false;
			} else if (Boolean.TRUE.toString().equals(value)) {
				return true;
			}
		}
		
		return defaultValue;
	}
	
	@Override
	public Color getProperty(String id, Color defaultValue) {
		return ColorUtils.getColor(getProperty(id), defaultValue);
	}
	
	/**
	 * Ids come from this theme's own map only, not from base themes, in case-insensitive sorted
	 * order; the same holds for images and properties below.
	 */
	public Iterator<String> getArtifactIds() {
		return IteratorUtils.unmodifiableIterator(this.artifacts.keySet().iterator());
	}
	
	public Iterator<String> getImageIds() {
		return IteratorUtils.unmodifiableIterator(this.images.keySet().iterator());
	}
	
	public Iterator<String> getPropertyIds() {
		return IteratorUtils.unmodifiableIterator(this.properties.stringPropertyNames().iterator());
	}
	
	@Override
	public void validate(ResourceResolver res, ValidationCallback c) {
		// These HashSets are case-sensitive, so "Logo" in a base theme and "logo" here are both
		// kept and resolve to the same entry twice.
		Set<String> artifactIds = new HashSet<String>();
		Set<String> imageIds = new HashSet<String>();
		
		ThemeImpl curr = this;
		while (curr != null) {
			artifactIds.addAll(curr.artifacts.keySet());
			imageIds.addAll(curr.images.keySet());
			curr = curr.baseTheme;
		}
		
		for (String id : artifactIds) {
			// Resolved through this theme rather than curr, so an artifact overridden lower in the
			// chain is never validated.
			Artifact a = this.getArtifact(id);
			if (a instanceof Validateable) {
				((Validateable)a).validate(res, c);
			}
		}
		
		for (String id : imageIds) {
			Image img = this.getImage(id);
			// Images whose src is null were already turned into null by getImage and are skipped.
			String src = img != null ? img.getSrc() : null;
			if (src != null && res.getResource(src) == null) {
				c.missingResource(src);
			}
		}
	}
	
	@Override
	public String toString() {
		StringBuilder s = new StringBuilder();
		s.append("theme [id=").append(getId());
		Theme base = getBaseTheme();
		if (base != null) {
			s.append(", baseTheme=").append(base.getId());
		}
		s.append("]");
		
		// Only this theme's own entries are listed; the base theme appears by id alone.
		Iterator<Map.Entry<String, Artifact>> artifacts = this.artifacts.entrySet().iterator();
		if (artifacts.hasNext()) {
			s.append("\n\tArtifacts:");
			while (artifacts.hasNext()) {
				Map.Entry<String, Artifact> entry = artifacts.next();
				s.append(String.format("\n\t\t %-30s = %s", entry.getKey(), entry.getValue().toString()));
			}
		}
		
		Iterator<Map.Entry<String, Image>> images = this.images.entrySet().iterator();
		if (images.hasNext()) {
			s.append("\n\tImages:");
			while (images.hasNext()) {
				Map.Entry<String, Image> entry = images.next();
				s.append(String.format("\n\t\t%-30s = %s", entry.getKey(), entry.getValue().toString()));
			}
		}
		
		if (!properties.isEmpty()) {
			s.append("\n\tProperties:");
			for (Enumeration<?> e = properties.propertyNames(); e.hasMoreElements();) {
				String key = (String)e.nextElement();
				String value = properties.getProperty(key);
				s.append(String.format("\n\t\t%-30s = %s", key, value));
			}
		}
		
		return s.toString();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Only the id is hashed, matching equals, so two themes with the same id share a hash
		// whatever their contents or base.
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// The exact class must match, so an instance of a subclass is never equal to a ThemeImpl.
		if (getClass() != obj.getClass()) {
			return false;
		}
		Theme other = (Theme)obj;
		if (id == null) {
			if (other.getId() != null) {
				return false;
			}
		}
		else if (!id.equals(other.getId())) {
			return false;
		}
		return true;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T getPropertyValue(String id, T defaultValue) {
		Object value = null;
		
		// The getter is chosen by the default's runtime type. For example,
		// getPropertyValue("size", 5) uses the int getter and returns an Integer. A null default,
		// or one of any other type, leaves value null, so null is returned.
		if (defaultValue instanceof Integer) {
			value = this.getProperty(id, ((Integer)defaultValue).intValue());
		} else if (defaultValue instanceof Double) {
			value = this.getProperty(id, ((Double)defaultValue).doubleValue());
		} else if (defaultValue instanceof Boolean) {
			value = this.getProperty(id, ((Boolean)defaultValue).booleanValue());
		} else if (defaultValue instanceof String) {
			value = this.getProperty(id, (String)defaultValue);
		} else if (defaultValue instanceof Color) {
			value = this.getProperty(id, (Color)defaultValue);
		}
		
		return (T)value;
	}

}
