/*
 * Holds configuration keys in a HashMap indexed by each key's name; keys are put in through addKey
 * and then looked up, counted and listed through the Configuration methods.
 */
package com.lantato.tvc.core.util.configuration;

import com.lantato.tvc.log4j.Logger;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Implementation of {@link Configuration}.
 *
 */
public final class ConfigurationImpl implements Configuration {
	
	/** Logger instance */
	private static final Logger logger		= Logger.getLogger(ConfigurationImpl.class);
	/** Map containing keys */
	private final Map<String, Key> keyMap	= new HashMap<String, Key>();
	
	public void addKey(Key key) {
		// A key whose name is already present replaces the earlier key, so the map never holds two
		// keys with one name.
		keyMap.put(key.getName(), key);
	}
	
	@Override
	public Key getKey(String name) {
		logger.debug("Request for key [name=" + name + "]");
		
		return keyMap.get(name);
	}
	
	@Override
	public int getKeyCount() {
		return keyMap.size();
	}
	
	
	@Override
	public Collection<Key> getKeys() {
		// Returns the HashMap's live values view, not a snapshot, so later addKey calls show up in
		// it.
		return keyMap.values();
	}
	
	@Override
	public boolean hasKey(String name) {
		return keyMap.containsKey(name);
	}
	
}
