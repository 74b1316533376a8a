package com.lantato.tvc.core.util.cache;

/**
 * Implemented by a {@link CacheLoader} whose values are cached under another key than the one
 * asked for.
 */
public interface KeyTransformer {

	/**
	 * Keys that give the same cache key share one cached value.
	 */
	Object getCacheKey(Object key);
}
