/*
 * Builds top panels from named panel definitions, keeping each loaded definition in a static named
 * cache so that it is read and parsed only once. On a cache miss, the loader creates a resource
 * holder for the name. The holder asks the system resource locator for the definition's URL,
 * records its last-modified time and parses the stream into a definition. When the cache checks an
 * entry, the holder asks the locator whether the resource changed since that recorded time. The
 * singleton holds no state of its own; all shared state lives in the cache.
 */
package com.lantato.tvc.core.gui.toppanel;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.gui.toppanel.definition.TopPanelDef;
import com.lantato.tvc.core.gui.toppanel.definition.TopPanelParser;
import com.lantato.tvc.core.res.DefaultResourceDefType;
import com.lantato.tvc.core.res.ResourceDefConsumer;
import com.lantato.tvc.core.res.ResourceDefLocator;
import com.lantato.tvc.core.res.ResourceDefType;
import com.lantato.tvc.core.util.cache.Cache;
import com.lantato.tvc.core.util.cache.CacheLoader;
import com.lantato.tvc.core.util.cache.CacheRef;
import com.lantato.tvc.log4j.Logger;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

public class TopPanelFactory {
	private static final Logger logger = Logger.getLogger(TopPanelFactory.class);
	/**
	 * Keys are panel names; the loader accepts only String keys and creates entries only on
	 * demand.
	 */
	private static final Cache CACHE = Cache.newNamedCache("topPanel", new TopPanelCacheLoader());
	private static final TopPanelFactory INSTANCE = new TopPanelFactory();
	
	public static TopPanelFactory getInstance() {
		return INSTANCE;
	}
	
	private TopPanelFactory() {
	}
	
	public TopPanel create(String name, String objectId, Environment env) throws TVCException {
		if (name == null) {
			throw new IllegalArgumentException("The name argument may not be null. A top panel resource must be defined.");
		}
		// A miss or an obsolete entry makes the cache call the loader, which may throw
		// TVCException when the definition cannot be found or read.
		TopPanelResource resource = (TopPanelResource)CACHE.get(name);
		return new TopPanel(resource.getPanel(), objectId, env);
	}
	public TopPanelDef getPanelDef(String name) throws TVCException {
		TopPanelResource resource = (TopPanelResource)CACHE.get(name);
		return resource.getPanel();
	}
	
	private static class TopPanelResource implements ResourceDefConsumer {
		public static final ResourceDefType RESOURCE_TYPE = new DefaultResourceDefType("toppanel");
		private final String name;
		/**
		 * Recorded during load and compared by the locator in isObsolete to decide whether the
		 * cached definition must be reloaded.
		 */
		private long lastModified;
		private TopPanelDef panel;
		
		public TopPanelResource(String name) {
			this.name = name;
		}
		public static ResourceDefLocator getLocator() {
			return TVCSystem.getInstance().getResourceLocator();
		}
		public void load() throws TVCException {
			if (logger.isDebugEnabled()) {
				logger.debug("About to load top panel definition: " + name);
			}
			URL url = getLocator().getDefinitionResource(this);
			if (url == null) {
				// No definition resource exists for this name, so the load fails and nothing is
				// cached for the key.
				throw new TVCException();
			}
			try {
				URLConnection connection = url.openConnection();
				try {
				    // Read before parsing so the stored time belongs to the same connection whose
				    // content was parsed.
				    lastModified = connection.getLastModified();
				    panel = new TopPanelParser().parse(connection.getInputStream());
				    // The parsed definition takes the cache key as its name, whatever name the
				    // file itself holds.
				    panel.setName(name);
				} finally {
					// Runs even when parsing fails so the stream is closed; close errors are
					// ignored so they cannot replace the parse outcome or its exception.
					try { connection.getInputStream().close(); } catch (IOException e) {}
				}

			} catch (IOException e) {
				throw new TVCException(e);
			}
		}
		@Override
		public String getName() {
			return name;
		}
		@Override
		public ResourceDefType getResourceType() {
			return RESOURCE_TYPE;
		}
		public boolean isObsolete() {
			try {
				return getLocator().isModified(this, lastModified);
			} catch (TVCException e) {
				logger.error("Could not check if resource was obsolete: " + name, e);
			}
			// Reached only when the check threw; reporting obsolete makes the entry count as
			// stale, so it is loaded again rather than kept.
			return true;
		}
		public TopPanelDef getPanel() {
			return panel;
		}
	}
	
	private static class TopPanelCacheLoader implements CacheLoader {
		@Override
		public void cacheWasCleared(Cache cache) {
		}
		@Override
		public boolean canLoad(Object key) {
			return key instanceof String;
		}
		@Override
		public void fill(CacheRef cache) throws TVCException {
		}
		@Override
		public boolean isObsolete(Object key, Object value) {
			return ((TopPanelResource)value).isObsolete();
		}
		@Override
		public Object load(Object key) throws TVCException {
			TopPanelResource resource = new TopPanelResource((String)key);
			resource.load();
			return resource;
		}
	}
}
