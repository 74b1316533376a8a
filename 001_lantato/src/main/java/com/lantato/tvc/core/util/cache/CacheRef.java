package com.lantato.tvc.core.util.cache;

/**
 * The cache as a {@link CacheLoader} sees it while filling it.
 */
public interface CacheRef {

	/**
	 * Stores the value under the loader's cache key for the given key.
	 */
	void set(Object key, Object value);
}
