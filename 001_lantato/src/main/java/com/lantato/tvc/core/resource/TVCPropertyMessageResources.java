package com.lantato.tvc.core.resource;

import com.lantato.tvc.core.io.IOUtils;
import com.lantato.tvc.log4j.Logger;
import com.lantato.tvc.struts.util.MessageResourcesFactory;
import com.lantato.tvc.struts.util.PropertyMessageResources;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Property message resources read from several bundles: the configured one and each bundle
 * added by {@link #addResourceName(String)}, such as the string resources of a plug-in. When two
 * bundles hold the same key, the one added last wins.
 */
public class TVCPropertyMessageResources extends PropertyMessageResources {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = Logger.getLogger(TVCPropertyMessageResources.class);

	private final List<String> resourceNames = new ArrayList<String>();

	public TVCPropertyMessageResources(MessageResourcesFactory factory, String config) {
		super(factory, config);
	}

	public TVCPropertyMessageResources(MessageResourcesFactory factory, String config, boolean returnNull) {
		super(factory, config, returnNull);
	}

	/**
	 * Adds a bundle, named like a class (e.g. com.lantato.tvc.core.TVCStringResources). Messages
	 * already read are dropped, so the next lookup reads all bundles again.
	 */
	public synchronized void addResourceName(String name) {
		// A name already added is ignored, so it is not read twice and the caches are not cleared
		// needlessly.
		if (!resourceNames.contains(name)) {
			resourceNames.add(name);
			// Clearing locales makes loadLocale read every locale again on the next lookup.
			locales.clear();
			messages.clear();
			formats.clear();
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	protected synchronized void loadLocale(String localeKey) {
		if (locales.get(localeKey) != null) {
			return;
		}
		// The configured bundle is loaded first, so the added bundles override its keys, in the
		// order they were added.
		super.loadLocale(localeKey);
		// The context class loader comes first, so bundles visible to it are found. The class's
		// own loader is used when none is set.
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		if (cl == null) {
			cl = getClass().getClassLoader();
		}
		for (String name : resourceNames) {
			// For "com.lantato.tvc.core.TVCStringResources" and locale "de" this gives
			// "com/lantato/tvc/core/TVCStringResources_de.properties"; an empty key adds no
			// suffix.
			String path = name.replace('.', '/') + (localeKey.length() > 0 ? "_" + localeKey : "") + ".properties";
			InputStream in = cl.getResourceAsStream(path);
			// A bundle without a file for this locale is skipped without a message.
			if (in == null) {
				continue;
			}
			Properties props = new Properties();
			try {
				props.load(in);
			} catch (Exception e) {
				// Keys parsed before the error may still be added below.
				logger.warn("Unable to read " + path, e);
			} finally {
				IOUtils.closeQuietly(in);
			}
			for (String key : props.stringPropertyNames()) {
				messages.put(messageKey(localeKey, key), props.getProperty(key));
			}
		}
	}
}
