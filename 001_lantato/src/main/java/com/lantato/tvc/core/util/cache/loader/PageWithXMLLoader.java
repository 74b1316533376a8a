/*
 * Loads cache entries from XML stored in page objects: load parses the page named by the key with
 * a Digester set up by the subclass's rule set, using the object from createObject as the root
 * that the rules fill in. canLoad and isObsolete ask PageUtils about existence and the modified
 * time, and both answer false on any TVCException, so a failed lookup neither admits a key nor
 * evicts an entry. fill and cacheWasCleared do nothing, so entries are only loaded one key at a
 * time.
 */
package com.lantato.tvc.core.util.cache.loader;

import com.lantato.tvc.commons.digester.Digester;
import com.lantato.tvc.commons.digester.RuleSet;
import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.PageUtils;
import com.lantato.tvc.core.util.cache.Cache;
import com.lantato.tvc.core.util.cache.CacheLoader;
import com.lantato.tvc.core.util.cache.CacheRef;
import com.lantato.tvc.core.xml.DefaultErrorHandler;
import com.lantato.tvc.log4j.Logger;

import java.io.IOException;
import java.util.Date;

import org.xml.sax.SAXException;

/**
 * {@link CacheLoader} that loads AEF page objects that are XML files.
 * <p>
 * 
 */
public abstract class PageWithXMLLoader implements CacheLoader {

	// --- Implementation knowledge -----------------------------------

	/** Logger for this class. */
	private static final Logger logger = Logger.getLogger( PageWithXMLLoader.class );

	// --- Operations -------------------------------------------------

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
		// Non-string keys, and pages whose existence check throws, count as not loadable; the
		// failure is logged at debug level without the exception.
		if ( key instanceof String ) {
			final String name = (String)key;

			try {
				return PageUtils.exists( name );
			} catch ( TVCException t ) {
				if ( logger.isDebugEnabled() ) {
					logger.debug( "Could not check if the page object '" +
									name +
									"' exists or not" );
				}
			}
		}

		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.lantato.tvc.core.util.cache.CacheLoader#isObsolete(java.lang.Object,
	 * java.lang.Object)
	 */
	public boolean isObsolete( final Object key, final Object value ) {
		if ( key instanceof String ) {
			if ( value instanceof ResourceSource ) {
				final ResourceSource source = (ResourceSource)value;
				final Date lastModified = source.getResourceLastModified();

				// An entry without a time stamp is never treated as stale.
				if ( lastModified != null ) {
					try {
						final Date d = PageUtils.getModified( (String)key );

						if ( d == null ) {
							return false;
						} else if ( lastModified.before( d ) ) {
							return true;
						} else {
							return false;
						}
					} catch ( TVCException t ) {
						if ( logger.isDebugEnabled() ) {
							logger.debug( "Could not get the modified time-stamp from the page object '" +
											key +
											"'" );
						}
					}
				}
			}
		}

		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lantato.tvc.core.util.cache.CacheLoader#load(java.lang.Object)
	 */
	public Object load( final Object key ) throws TVCException {
		// The name comes from toString, so a null key fails here with a NullPointerException
		// before any page access.
		final String name = key.toString();
		final Digester d = new Digester();

		d.setValidating( false );
		d.setNamespaceAware( false );
		d.setErrorHandler( DefaultErrorHandler.INSTANCE );
		d.addRuleSet( getRuleSet() );

		// The resource gets the page's modified time before parsing and is pushed as the root of
		// the Digester stack, so the rules fill this object and it is the one returned.
		final ResourceSource rs = createObject( name, PageUtils.getModified( name ) );
		d.push( rs );

		try {
			d.parse( PageUtils.getReader( name ) );

			return rs;
		} catch ( final IOException e ) {
			throw new TVCException( "Problem to read definition '" + name +
									"' -> Aborting", e );
		} catch ( final SAXException e ) {
			// A SAXException wrapping another exception reports that inner exception as the cause;
			// otherwise the SAXException itself is used.
			Exception cause = e.getException();
			if ( cause == null ) {
				cause = e;
			}

			throw new TVCException( "Malformed definition '" + name +
									"' -> Aborting", cause );
		}
	}

	/**
	 * @return the rule set used when loading an object.
	 */
	public abstract RuleSet getRuleSet();

	/**
	 * Create new resource source with given name and time stamp.
	 * 
	 * @param name Name.
	 * @param lastModified Time stamp.
	 * @return ResourceSource instance.
	 */
	public abstract ResourceSource createObject( String name, Date lastModified );
}
