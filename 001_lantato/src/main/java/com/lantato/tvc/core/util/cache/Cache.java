package com.lantato.tvc.core.util.cache;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.util.ObjectCache;
import com.lantato.tvc.core.util.ObjectCacheListener;
import com.lantato.tvc.log4j.Logger;

/**
 * A cache whose values are loaded on demand by one or more {@link CacheLoader}s, asked in order.
 * <p>
 * The values are held in an {@link ObjectCache}, so a named cache follows the
 * <code>tvc.core.util.cache.NAME</code> setting and is cleared with all others by
 * {@link ObjectCache#clearAll()}. Outside production mode each value is checked with
 * {@link CacheLoader#isObsolete(Object, Object)} before it is handed out and loaded again when
 * out of date; in production mode the loaders fill the cache at first use.
 */
public final class Cache {

	private static final Logger logger = Logger.getLogger(Cache.class);

	/** A cached value and the loader that gave it. */
	private static final class Entry {
		private final CacheLoader loader;
		private final Object value;

		Entry(CacheLoader loader, Object value) {
			this.loader = loader;
			this.value = value;
		}

		@Override
		public String toString() {
			return String.valueOf(value);
		}
	}

	private final CacheLoader[] loaders;

	private final ObjectCache<Object, Entry> cache;

	/**
	 * This stays null until set, so the production-mode default applies.
	 */
	private Boolean checkObsolescence;

	/**
	 * Set once fill has run. tellCleared resets it, so a cleared cache is filled again in
	 * production mode.
	 */
	private boolean filled;

	/** Set when the values were cleared; the loaders are told at the next use of this cache. */
	private volatile boolean cleared;

	public static Cache newCache(CacheLoader loader) {
		return new Cache(null, new CacheLoader[] { loader });
	}

	public static Cache newNamedCache(String name, CacheLoader loader) {
		return new Cache(name, new CacheLoader[] { loader });
	}

	public static Cache newNamedCache(String name, CacheLoader[] loaders) {
		// The array is copied so later changes to the caller's array do not change the loaders.
		return new Cache(name, loaders.clone());
	}

	private Cache(String name, CacheLoader[] loaders) {
		this.loaders = loaders;
		this.cache = new ObjectCache<Object, Entry>(name, new ObjectCacheListener() {
			public void cacheWasCleared(ObjectCache<?, ?> c) {
				// This only sets the flag. The loaders are told later in tellCleared, outside the
				// ObjectCache's lock.
				cleared = true;
			}
		});
	}

	/**
	 * Overrides whether values are checked for obsolescence; by default they are outside
	 * production mode only.
	 */
	public synchronized void setCheckObsolescence(boolean value) {
		this.checkObsolescence = value;
	}

	private boolean isCheckObsolescence() {
		return checkObsolescence != null ? checkObsolescence : !TVCSystem.getInstance().isProductionMode();
	}

	/**
	 * Gets the value for a key, loading it with the first loader that can load it when it is not
	 * cached or out of date.
	 * 
	 * @return the value, or null if no loader can load the key.
	 */
	public synchronized Object get(Object key) throws TVCException {
		// This runs before the fill check, so a clear since the last use resets filled and the
		// cache is filled again.
		tellCleared();
		if (!filled && TVCSystem.getInstance().isProductionMode()) {
			fill();
		}
		for (CacheLoader loader : loaders) {
			Object cacheKey = cacheKey(loader, key);
			Entry e = cache.get(cacheKey);
			// Loaders with the same cache key share a slot, so an entry made by another loader is
			// not taken as this loader's.
			if (e != null && e.loader == loader) {
				if (!isCheckObsolescence() || !loader.isObsolete(key, e.value)) {
					return e.value;
				}
				// An out-of-date value is dropped before it is loaded again.
				cache.remove(cacheKey);
			}
			// The first loader that can load the key decides the result, even when it loads null.
			// Later loaders are never asked.
			if (loader.canLoad(key)) {
				Object value = loader.load(key);
				// A null value is not cached, so that key is loaded again on every call.
				if (value != null) {
					cache.set(cacheKey, new Entry(loader, value));
				}
				return value;
			}
		}
		return null;
	}

	public synchronized void remove(Object key) {
		for (CacheLoader loader : loaders) {
			// Removes the key under every loader's cache key.
			cache.remove(cacheKey(loader, key));
		}
	}

	/**
	 * Empties the cache and tells the loaders.
	 */
	public synchronized void clear() {
		cache.clear();
		tellCleared();
	}

	/**
	 * Runs under this cache's lock but never inside the lock of the ObjectCache, which clears
	 * while holding its own lock.
	 */
	private void tellCleared() {
		if (cleared) {
			cleared = false;
			filled = false;
			for (CacheLoader loader : loaders) {
				loader.cacheWasCleared(this);
			}
		}
	}

	private void fill() {
		// This is set first, so a failing loader is not retried on each get. Its values are then
		// loaded one by one instead.
		filled = true;
		for (final CacheLoader loader : loaders) {
			try {
				loader.fill(new CacheRef() {
					public void set(Object key, Object value) {
						cache.set(cacheKey(loader, key), new Entry(loader, value));
					}
				});
			} catch (TVCException e) {
				// A failing loader is logged, and the others still fill.
				logger.warn("Unable to fill cache " + cache.getName(), e);
			}
		}
	}

	private static Object cacheKey(CacheLoader loader, Object key) {
		// With a KeyTransformer, keys that give the same cache key share one slot.
		return (loader instanceof KeyTransformer) ? ((KeyTransformer) loader).getCacheKey(key) : key;
	}
}
