package com.lantato.tvc.core.util.cache.loader;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.res.DefaultResourceDefType;
import com.lantato.tvc.core.res.ResourceDefLocator;
import com.lantato.tvc.core.res.ResourceDefType;
import com.lantato.tvc.core.util.cache.Cache;
import com.lantato.tvc.core.util.cache.CacheLoader;
import com.lantato.tvc.core.util.cache.CacheRef;
import com.lantato.tvc.core.util.cache.KeyTransformer;
import com.lantato.tvc.log4j.Logger;

import java.net.URL;
import java.util.Date;
import java.util.Iterator;

/**
 * Abstract implementation of {@link CacheLoader} that loads information about
 * resources based on the resource name used as key.
 * <p>
 * 
 */
public abstract class ResourceLoader implements CacheLoader, KeyTransformer {

	// --- Implementation knowledge -----------------------------------

	/** Logger for this class. */
	private static final Logger logger = Logger.getLogger( ResourceLoader.class );

	// --- Instance data ----------------------------------------------

	/** Resource type. */
	private final ResourceDefType type;

	// --- Initialization ---------------------------------------------

	/**
	 * Create a new instance.
	 * 
	 * @param type Resource type.
	 */
	public ResourceLoader( final ResourceDefType type ) {
		this.type = type;
	}

	/**
	 * Create a new instance.
	 * 
	 * @param resourceTypeName Name of resource type.
	 * @see DefaultResourceDefType
	 */
	public ResourceLoader( final String resourceTypeName ) {
		this( new DefaultResourceDefType( resourceTypeName ) );
	}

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
	 * @see
	 * com.lantato.tvc.core.util.cache.KeyTransformer#getCacheKey(java.lang.
	 * Object )
	 */
	public Object getCacheKey( final Object key ) {
		// Keys are used unchanged as cache keys.
		return key;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lantato.tvc.core.util.cache.CacheLoader#canLoad(java.lang.Object)
	 */
	public boolean canLoad( final Object key ) {
		if ( key instanceof String ) {
			final String name = (String)key;
			// The cheap type check comes first, so the locator is only asked about names this type
			// recognizes.
			return ( this.type.isRecognized( name ) && getLocator().exists(	this.type, name ) );
		}

		return false;
	}

	/**
	 * @return Locator to use.
	 */
	protected ResourceDefLocator getLocator() {
		return TVCSystem.getInstance().getResourceLocator();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.lantato.tvc.core.util.cache.CacheLoader#fill(com.lantato.tvc.core
	 * .util.cache.CacheRef)
	 */
	public void fill( final CacheRef cache ) throws TVCException {
		final Iterator<String> i = getLocator().getDefinitionResourceNames( this.type );
		while ( i.hasNext() ) {
			final String name = i.next();
			cache.set( name, load( name ) );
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
		if ( value instanceof ResourceSource ) {
			// The key is assumed to be a String when the value is a ResourceSource; any other key
			// type throws ClassCastException.
			final String name = (String)key;
			final ResourceSource source = (ResourceSource)value;
			final Date current = source.getResourceLastModified();
			if ( current == null ) {
				return false;
			}

			try {
				return getLocator().isModified(	this.type,
												name,
												current.getTime() );
			} catch ( final TVCException e ) {
				if ( logger.isDebugEnabled() ) {
					logger.debug( "Failed to check if resource was modified", e );
				}
			}

			// A failed modification check forces a reload.
			return true;
		}

		// Values that are not a ResourceSource are always reloaded.
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lantato.tvc.core.util.cache.CacheLoader#load(java.lang.Object)
	 */
	public Object load( final Object key ) throws TVCException {
		final String name = (String)key;
		final ResourceDefLocator locator = getLocator();
		// If the locator finds nothing and returns null, the debug log line would throw; canLoad
		// is the check to make first.
		final URL url = locator.getDefinitionResource( this.type, name );

		if ( logger.isDebugEnabled() ) {
			logger.debug( "About to load resource from: " + url.toExternalForm() );
		}

		return loadResource( name, url );
	}

	/**
	 * Load the resource behind the URL and return it wrapped as an
	 * {@link ResourceSource} instance.
	 * 
	 * @param name Name of resource.
	 * @param url Resource URL.
	 * @return ResourceSource instance. Should not be <code>null</code>.
	 * @throws TVCException
	 */
	public abstract ResourceSource loadResource( String name, URL url ) throws TVCException;
}
