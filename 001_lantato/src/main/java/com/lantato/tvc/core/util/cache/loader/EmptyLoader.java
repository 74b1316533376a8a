package com.lantato.tvc.core.util.cache.loader;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.util.cache.Cache;
import com.lantato.tvc.core.util.cache.CacheLoader;
import com.lantato.tvc.core.util.cache.CacheRef;

/**
 * A loader that loads empty values - used to insert a key but create the value
 * when needed.
 * <p>
 * 
 */
public class EmptyLoader implements CacheLoader {

	// --- Manage single instance -------------------------------------

	/** Instance. */
	private static final EmptyLoader INSTANCE = new EmptyLoader();

	/**
	 * @return Instance.
	 */
	public static CacheLoader getInstance() {
		// The loader keeps no state, so one shared instance serves all caches.
		return INSTANCE;
	}

	// --- Initialization ---------------------------------------------

	/**
	 * Create a new instance.
	 */
	private EmptyLoader() {}

	// --- Operations -------------------------------------------------

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.lantato.tvc.core.util.cache.CacheLoader#cacheWasCleared(com.lantato
	 * .tvc.core.util.cache.Cache)
	 */
	public void cacheWasCleared( final Cache cache ) {}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lantato.tvc.core.util.cache.CacheLoader#canLoad(java.lang.Object)
	 */
	public boolean canLoad( final Object key ) {
		// Reporting false for every key means the loader is never asked to load, so keys added
		// with it hold null until a value is set.
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.lantato.tvc.core.util.cache.CacheLoader#fill(com.lantato.tvc.core
	 * .util.cache.CacheRef)
	 */
	public void fill( final CacheRef cache ) throws TVCException {}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.lantato.tvc.core.util.cache.CacheLoader#isObsolete(java.lang.Object,
	 * java.lang.Object)
	 */
	public boolean isObsolete( final Object key, final Object value ) {
		// Values are never reloaded because nothing can load them.
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lantato.tvc.core.util.cache.CacheLoader#load(java.lang.Object)
	 */
	public Object load( final Object key ) throws TVCException {
		return null;
	}
}
