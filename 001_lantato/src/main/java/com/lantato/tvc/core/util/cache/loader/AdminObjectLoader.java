package com.lantato.tvc.core.util.cache.loader;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.db.DateUtils;
import com.lantato.tvc.core.db.MQLUtils;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.util.cache.Cache;
import com.lantato.tvc.core.util.cache.CacheLoader;
import com.lantato.tvc.core.util.cache.CacheRef;
import com.lantato.tvc.log4j.Logger;

import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

/**
 * {@link CacheLoader} that loads information about Admin objects.
 * <p>
 * The loader assumes that an <em>Admin</em> object has a <code>modified</code>
 * attribute that indicated the time when the object was last changed, and that
 * method {@link #loadObject(String)} returns an object implementing
 * {@link AdminObjectResource} if the object was found, <code>null</code>
 * otherwise.
 * <p>
 * 
 */
public abstract class AdminObjectLoader implements CacheLoader {

	// --- Implementation knowledge -----------------------------------

	/** Logger for this class. */
	private static final Logger logger = Logger.getLogger(AdminObjectLoader.class);

	// --- Instance data ----------------------------------------------

	/** Admin type. */
	private final String type;

	/** Names of objects of the admin type. */
	private Collection<String> names;

	// --- Initialization ---------------------------------------------

	/**
	 * Create a new instance.
	 * 
	 * @param type Admin type.
	 */
	public AdminObjectLoader( final String type ) {
		// Whitespace-only and empty names are rejected as well as null, because each would build a
		// bare "list" command with no admin type.
		if ( StringUtils.isOnlyWhitespaceOrEmpty( type ) ) {
			throw new NullPointerException( "type is null" );
		}

		this.type = type;
	}

	// --- Operations -------------------------------------------------

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lantato.tvc.core.util.cache.CacheLoader#load(java.lang.Object)
	 */
	public final Object load( final Object key ) throws TVCException {
		// Keys that are not strings are not looked up; they load as null.
		if ( key instanceof String ) {
			return loadObject( (String)key );
		}

		return null;
	}

	/**
	 * Load object with given name.
	 * 
	 * @param name Name to load.
	 * @return AdminObjectResource if found, <code>null</code> otherwise.
	 * @throws TVCException
	 */
	protected abstract AdminObjectResource loadObject( String name ) throws TVCException;

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.lantato.tvc.core.util.cache.CacheLoader#fill(com.lantato.tvc.core.
	 * util.cache.CacheRef)
	 */
	public void fill( final CacheRef cache ) throws TVCException {
		// This runs a fresh list query and loads each name in turn, so a fill costs one query plus
		// one load per admin object.
		final Iterator<String> i = list().iterator();
		while ( i.hasNext() ) {
			final String name = i.next();
			cache.set( name, load( name ) );
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.lantato.tvc.core.util.cache.CacheLoader#cacheWasCleared(com.lantato
	 * .tvc.core.util.cache.Cache)
	 */
	public final synchronized void cacheWasCleared( final Cache cache ) {
		// Dropping the name list makes the next getNames() query the database again, so admin
		// objects made after the clear are seen.
		this.names = null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lantato.tvc.core.util.cache.CacheLoader#canLoad(java.lang.Object)
	 */
	public final boolean canLoad( final Object key ) {
		if ( key instanceof String ) {
			final String name = (String)key;

			try {
				// Only in production mode is the name list kept; otherwise every call runs the
				// list query, so new admin objects show at once.
				if ( isCacheNames() ) {
					return getNames().contains( name );
				}

				return list().contains( name );
			} catch ( TVCException t ) {
				// A failed lookup is logged and reported as not loadable rather than thrown, since
				// canLoad declares no checked exception.
				logger.warn( String.format( "Unable to get %s names", type ), t );
			}
		}

		return false;
	}

	/**
	 * @return true if names are cached
	 */
	protected boolean isCacheNames() {
		return TVCSystem.getInstance().isProductionMode();
	}

	/**
	 * @return set of names
	 * @throws TVCException
	 */
	protected final Collection<String> getNames() throws TVCException {
		// Double-checked lazy init. The field is read once into a local so that a clear from
		// another thread between the null check and the return cannot make this return null.
		Collection<String> ret = this.names;
		if ( ret == null ) {
			synchronized ( this ) {
				if ( this.names == null ) {
					this.names = list();
				}
				ret = this.names;
			}
		}

		return ret;
	}

	/**
	 * List all objects of {@link #type} in database.
	 * 
	 * @return set with names of {@link #type} objects.
	 * @throws TVCException
	 */
	private final Collection<String> list() throws TVCException {
		String cmd = null;

		// Tables are listed with the "system" qualifier; every other type uses the plain "list
		// <type>" form.
		if ( "table".equals( this.type ) ) {
			cmd = "list table system";
		} else {
			cmd = String.format( "list %s", this.type );
		}

		// MQL output holds one name per line, split on CR and LF. The list this returns is
		// fixed-size, so callers must not add to it or remove from it.
		return Arrays
			.asList( StringUtils.split( MQLUtils.mql( cmd ), "\r\n" ) );
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.lantato.tvc.core.util.cache.CacheLoader#isObsolete(java.lang.Object,
	 * java.lang.Object)
	 */
	public final boolean isObsolete( final Object key, final Object value ) {
		if ( key instanceof String ) {
			if ( value instanceof AdminObjectResource ) {
				final String name = (String)key;
				final AdminObjectResource source = (AdminObjectResource)value;
				final Date current = source.getLastModified();
				// With no stored timestamp there is nothing to compare against, so the entry is
				// kept.
				if ( current == null ) {
					return false;
				}

				try {
					String cmd = null;

					if ( "table".equals( this.type ) ) {
						// The "escape" prefix and the quotes around the name keep names with
						// spaces or special characters intact in the MQL command.
						cmd = "escape print %s \"%s\" system select modified dump";
					} else {
						cmd = "escape print %s \"%s\" select modified dump";
					}

					final Date d =
							DateUtils.parse( MQLUtils.mql( String.format(	cmd,
																			this.type,
																			name ) ) );
					// An unparseable or empty modified value keeps the entry. Only a database time
					// strictly later than the stored one counts as obsolete.
					if ( d == null ) {
						return false;
					} else if ( d.after( current ) ) {
						return true;
					} else {
						return false;
					}
				} catch ( final TVCException e ) {
					if ( logger.isDebugEnabled() ) {
						logger.debug(	String.format( "Failed to check if %s was modified", this.type ),
										e );
					}
				}
			}
		}

		// Reached when the key or value has an unexpected type or the query failed, and any such
		// entry is treated as obsolete.
		return true;
	}

	// --- Inner classes ----------------------------------------------

	/**
	 * Interface implemented by resources that wrap an admin object with a
	 * <code>modified</code> attribute indicating when it was last changed.
	 */
	public static interface AdminObjectResource {

		/**
		 * @return Time modified. If not available, returns <code>null</code>.
		 */
		Date getLastModified();
	}
}
