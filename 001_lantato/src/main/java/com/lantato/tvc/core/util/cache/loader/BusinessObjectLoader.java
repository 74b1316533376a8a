package com.lantato.tvc.core.util.cache.loader;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.BusinessObjectUtils;
import com.lantato.tvc.core.db.DateUtils;
import com.lantato.tvc.core.db.domain.DomainObject;
import com.lantato.tvc.core.db.select.Statement;
import com.lantato.tvc.core.util.cache.Cache;
import com.lantato.tvc.core.util.cache.CacheLoader;
import com.lantato.tvc.core.util.cache.CacheRef;
import com.lantato.tvc.log4j.Logger;

import java.util.Date;
import java.util.Map;

/**
 * Abstract implementation of {@link CacheLoader} that loads information about
 * business objects resolved from the key by a {@link BusinessObjectFinder}.
 * <p>
 * 
 */
public abstract class BusinessObjectLoader implements CacheLoader {

	// --- Implementation knowledge -----------------------------------

	/** Logger for this class. */
	private static final Logger logger = Logger.getLogger( BusinessObjectLoader.class );

	// --- Instance data ----------------------------------------------

	/** Business object finder. */
	private final BusinessObjectFinder finder;

	// --- Initialization ---------------------------------------------

	/**
	 * Create a new instance.
	 * 
	 * @param finder Business object finder.
	 */
	public BusinessObjectLoader( final BusinessObjectFinder finder ) {
		this.finder = finder;
	}

	// --- Operations -------------------------------------------------

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lantato.tvc.core.util.cache.CacheLoader#canLoad(java.lang.Object)
	 */
	public boolean canLoad( final Object key ) {
		try {
			final String id = this.finder.getObjectId( key );
			return id != null;
		} catch ( final TVCException e ) {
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
		if ( value instanceof BusinessObjectSource ) {
			final BusinessObjectSource source = (BusinessObjectSource)value;
			final Date oldLm = source.getObjectLastModified();
			// Without a stored timestamp or id nothing can be compared, so the entry is kept.
			if ( oldLm == null ) {
				return false;
			}

			final String oldId = source.getObjectId();
			if ( oldId == null ) {
				return false;
			}

			try {
				final String id = this.finder.getObjectId( key );
				// If the key no longer resolves, or resolves to a different object, the cached
				// value is stale.
				if ( id == null ) {
					return true;
				}

				if ( !id.equals( oldId ) ) {
					return true;
				}

				final Date lm = DateUtils.parse( BusinessObjectUtils.select(
						id, Statement.MODIFIED ) );
				if ( lm == null ) {
					return true;
				} else if ( lm.getTime() == oldLm.getTime() ) {
					return false;
				}

				return true;
			} catch ( final TVCException e ) {
				if ( logger.isDebugEnabled() ) {
					logger.debug( "Failed to check if object was modified", e );
				}

				// Unlike a missing timestamp, a query failure forces a reload.
				return true;
			}
		}

		// Values that are not a BusinessObjectSource are never considered obsolete.
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.lantato.tvc.core.util.cache.CacheLoader#fill(com.lantato.tvc.core
	 * .util.cache.CacheRef)
	 */
	public void fill( final CacheRef cache ) throws TVCException {
		final Map<Object, String> objects = this.finder.findAll();

		for ( final Map.Entry<Object, String> entry : objects.entrySet() ) {
			final String id = entry.getValue();
			// Each entry costs one loadObject call, so a fill does as many loads as the finder
			// returns.
			cache.set( entry.getKey(), loadObject( new DomainObject( id ) ) );
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lantato.tvc.core.util.cache.CacheLoader#load(java.lang.Object)
	 */
	public Object load( final Object key ) throws TVCException {
		final String id = this.finder.getObjectId( key );
		if ( id != null ) {
			return loadObject( new DomainObject( id ) );
		}

		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.lantato.tvc.core.util.cache.CacheLoader#cacheWasCleared(com.lantato
	 * .tvc.core.util.cache.Cache)
	 */
	public void cacheWasCleared( final Cache cache ) {
		// Clearing is passed on so that a finder which caches its key-to-id map drops it.
		this.finder.cacheWasCleared();
	}

	/**
	 * Load the given object.
	 * 
	 * @param id Object to load.
	 * @return Object wrapping all relevant information.
	 * @throws TVCException
	 */
	public abstract BusinessObjectSource loadObject( DomainObject id ) throws TVCException;
}
