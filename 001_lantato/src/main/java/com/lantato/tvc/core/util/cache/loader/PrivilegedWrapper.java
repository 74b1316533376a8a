/*
 * Decorates another CacheLoader so that fill, load, canLoad and isObsolete run inside
 * TxManager.doPrivileged, each through an anonymous TxAction that calls back into the wrapped
 * loader. Failures in fill and load reach the caller as TVCException, while canLoad and isObsolete
 * catch every exception and answer false. cacheWasCleared is forwarded directly, outside any
 * privileged action.
 */
package com.lantato.tvc.core.util.cache.loader;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.transaction.TxAction;
import com.lantato.tvc.core.db.transaction.TxManager;
import com.lantato.tvc.core.util.cache.Cache;
import com.lantato.tvc.core.util.cache.CacheLoader;
import com.lantato.tvc.core.util.cache.CacheRef;

/**
 * Wraps a {@link CacheLoader} so that its fill, load, canLoad and isObsolete
 * methods are run through {@link TxManager#doPrivileged}.
 * 
 */
public class PrivilegedWrapper implements CacheLoader {

	// --- Instance data ----------------------------------------------

	/** Cache loader to wrap. */
	private final CacheLoader loader;

	// --- Initialization ---------------------------------------------

	/**
	 * Create a new instance.
	 * 
	 * @param loader Loader to wrap.
	 */
	public PrivilegedWrapper( final CacheLoader loader ) {
		// Rejecting null here lets every later method delegate without checks.
		if ( loader == null ) {
			throw new NullPointerException();
		}

		this.loader = loader;
	}

	// --- Operations -------------------------------------------------

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.lantato.tvc.core.util.cache.CacheLoader#fill(com.lantato.tvc.core
	 * .util.cache.CacheRef)
	 */
	public void fill( final CacheRef cache ) throws TVCException {
		// The action returns null because fill has no result; only its effect on the cache
		// matters.
		TxManager.doPrivileged( new TxAction<Object>() {

			public Object run() throws Exception {
				PrivilegedWrapper.this.loader.fill( cache );
				return null;
			}
		} );
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lantato.tvc.core.util.cache.CacheLoader#load(java.lang.Object)
	 */
	public Object load( final Object key ) throws TVCException {
		return TxManager.doPrivileged( new TxAction<Object>() {

			public Object run() throws Exception {
				return PrivilegedWrapper.this.loader.load( key );
			}
		} );
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lantato.tvc.core.util.cache.CacheLoader#canLoad(java.lang.Object)
	 */
	public boolean canLoad( final Object key ) {
		try {
			return TxManager.doPrivileged( new TxAction<Boolean>() {

				public Boolean run() throws Exception {
					// The primitive answer is boxed to fit TxAction<Boolean> and unboxed by
					// booleanValue once the action completes.
					return PrivilegedWrapper.this.loader.canLoad( key )
						? Boolean.TRUE
						: Boolean.FALSE;
				}
			} )
				.booleanValue();
		} catch ( final Exception e ) {
			// Any failure, including one raised inside the wrapped loader, makes the key count as
			// not loadable.
			return false;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.lantato.tvc.core.util.cache.CacheLoader#isObsolete(java.lang.Object,
	 * java.lang.Object)
	 */
	public boolean isObsolete( final Object key, final Object value ) {
		try {
			return TxManager.doPrivileged( new TxAction<Boolean>() {

				public Boolean run() throws Exception {
					return PrivilegedWrapper.this.loader.isObsolete( key, value )
						? Boolean.TRUE
						: Boolean.FALSE;
				}
			} )
				.booleanValue();
		} catch ( final Exception e ) {
			// Answering false on failure keeps the cached value rather than forcing a reload.
			return false;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.lantato.tvc.core.util.cache.CacheLoader#cacheWasCleared(com.lantato
	 * .tvc.core.util.cache.Cache)
	 */
	public void cacheWasCleared( final Cache cache ) {
		this.loader.cacheWasCleared( cache );
	}
}
