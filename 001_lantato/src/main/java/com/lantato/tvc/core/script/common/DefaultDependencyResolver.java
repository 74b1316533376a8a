/*
 * Turns include names into cache keys and records every script it finds, so the owning Code can
 * report its dependencies. Relative names take the namespace of the including script.
 */
package com.lantato.tvc.core.script.common;

import com.lantato.tvc.log4j.Logger;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class DefaultDependencyResolver implements DependencyResolver {

	private static final Logger logger = Logger.getLogger(DefaultDependencyResolver.class);

	/**
	 * Keyed by resolved name, so including one script twice stores it once; stays null until a
	 * lookup succeeds.
	 */
	private Map<String, Script> dependencies;
	private final String defaultNamespace;

	public DefaultDependencyResolver() {
		this(null);
	}

	public DefaultDependencyResolver(String name) {
		defaultNamespace = getNamespaceForName(name);
	}

	/**
	 * Returns null, not an empty collection, when nothing has resolved.
	 */
	public Collection<Script> getDependencies() {
		if (dependencies == null) {
			return null;
		}
		return dependencies.values();
	}

	@Override
	public Script resolve(String dependency) {
		if (dependency == null) {
			return null;
		}
		// Example: with namespace "abc", "util.js" becomes "tvc:script:abc/util.js"; without a
		// namespace it becomes "tvc:script/util.js".
		if (!dependency.startsWith("tvc:script")) {
			// Resource within the same namespace, if available
			if (defaultNamespace != null) {
				dependency = new StringBuilder(dependency.length() + 11 + defaultNamespace.length())
						.append("tvc:script:").append(defaultNamespace).append("/").append(dependency)
						.toString();
			}
			else {
				dependency = new StringBuilder(dependency.length() + 11)
						.append("tvc:script/").append(dependency).toString();
			}
		}
		if (logger.isDebugEnabled()) {
			logger.debug(String.format("About to resolve dependency '%s'", dependency));
		}
		Script script = ScriptCache.getScript(dependency);
		if (script != null) {
			if (dependencies == null) {
				dependencies = new HashMap<String, Script>();
			}
			dependencies.put(dependency, script);
		}
		return script;
	}

	/**
	 * The namespace is the text between the 11-character prefix and the first slash, so
	 * "tvc:script:abc/x.js" gives "abc"; any other name gives null.
	 */
	private static String getNamespaceForName(String name) {
		if (name != null && name.startsWith("tvc:script:")) {
			int slash = name.indexOf('/');
			if (slash != -1) {
				return name.substring(11, slash);
			}
		}
		return null;
	}

}
