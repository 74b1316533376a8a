/*
 * Keeps one shared named cache of scripts loaded from resources of type "script". The loader
 * builds a ResourceScript for each resource and treats a script as obsolete when any included
 * script is, so editing an included file also refreshes the scripts that include it.
 */
package com.lantato.tvc.core.script.common;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.res.DefaultResourceDefType;
import com.lantato.tvc.core.res.ResourceDefType;
import com.lantato.tvc.core.util.CollectionUtils;
import com.lantato.tvc.core.util.cache.Cache;
import com.lantato.tvc.core.util.cache.loader.ResourceLoader;
import com.lantato.tvc.core.util.cache.loader.ResourceSource;
import com.lantato.tvc.log4j.Logger;

import java.net.URL;
import java.util.Collection;

public abstract class ScriptCache {

	private static final Logger logger = Logger.getLogger(ScriptCache.class);

	public static final ResourceDefType RESOURCE_TYPE = new DefaultResourceDefType("script");

	private static final ResourceLoader LOADER = new ResourceLoader(RESOURCE_TYPE) {
		@Override
		public boolean isObsolete(Object key, Object value) {
			// Each dependency is checked under its own name, which in turn walks that dependency's
			// own dependencies before the base check.
			if (value instanceof Script) {
				Script script = (Script)value;
				Collection<Script> deps = script.getDependencies();
				if (!CollectionUtils.isEmpty(deps)) {
					for (Script dependency : deps) {
						if (isObsolete(dependency.getName(), dependency)) {
							return true;
						}
					}
				}
			}
			return super.isObsolete(key, value);
		}
		@Override
		public ResourceSource loadResource(String name, URL url)
				throws TVCException {
			return new ResourceScript(name, url);
		}
	};

	private static final Cache CACHE = Cache.newNamedCache("Script", LOADER);

	private ScriptCache() {}

	/**
	 * Returns null for a null name or when loading fails; the failure is logged rather than
	 * thrown, so an include that cannot be loaded just adds nothing.
	 */
	public static Script getScript(String resourceName) {
		if (logger.isDebugEnabled()) {
			logger.debug(String.format("About to load script from cache [name=%s]", resourceName));
		}
		if (resourceName != null) {
			try {
				return (Script)CACHE.get(resourceName);
			}
			catch (TVCException e) {
				logger.warn("Unable to load script: " + resourceName, e);
			}
		}
		return null;
	}

}
