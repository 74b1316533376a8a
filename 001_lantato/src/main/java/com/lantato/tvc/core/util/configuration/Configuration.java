package com.lantato.tvc.core.util.configuration;

import java.util.Collection;

/**
 * Represents a configuration instance.
 */
public interface Configuration {
	
	/**
	 * Returns the key with the given name.
	 * 
	 * @param name Key name
	 * @return Key or <code>null</code>
	 */
	Key getKey(String name);
	
	/**
	 * Returns the number of distinct key names.
	 */
	int getKeyCount();
	
	Collection<Key> getKeys();
	
	boolean hasKey(String name);
	
}
