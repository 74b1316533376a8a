package com.lantato.tvc.core.util.cache;

import com.lantato.tvc.core.TVCException;

/**
 * Loads the values of a {@link Cache} and tells when a cached value is out of date.
 */
public interface CacheLoader {

	/**
	 * Whether {@link #load(Object)} can give a value for the key.
	 */
	boolean canLoad(Object key);

	/**
	 * Loads the value for a key.
	 */
	Object load(Object key) throws TVCException;

	/**
	 * Puts every value this loader knows into the cache.
	 */
	void fill(CacheRef cache) throws TVCException;

	/**
	 * Whether a cached value must be loaded again.
	 */
	boolean isObsolete(Object key, Object value);

	/**
	 * Called after the cache was cleared.
	 */
	void cacheWasCleared(Cache cache);
}
