package com.lantato.tvc.core.util.cache.loader;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.util.cache.Cache;
import com.lantato.tvc.core.util.cache.CacheLoader;
import com.lantato.tvc.core.util.cache.CacheRef;
import com.lantato.tvc.log4j.Logger;

/**
 * Loader that creates an instance of the class given by a key being a
 * {@link Class} or a {@link String} naming a class loaded by the context class
 * loader.
 * <p>
 * 
 */
public class ObjectInstantiator implements CacheLoader {

	// --- Implementation knowledge -----------------------------------

	/** Logger for this class. */
	private static final Logger logger = Logger.getLogger( ObjectInstantiator.class );

	// --- Instance data ----------------------------------------------

	/** Class or interface that instantiated classes must be assignable to, or <code>null</code>. */
	private final Class<?> spec;

	// --- Initialization ---------------------------------------------

	/**
	 * Create a new instance.
	 */
	public ObjectInstantiator() {
		this( null );
	}

	/**
	 * Create a new instance.
	 * 
	 * @param assignableTo Assignable to.
	 */
	public ObjectInstantiator( final Class<?> assignableTo ) {
		spec = assignableTo;
	}

	// --- Operations -------------------------------------------------

	/**
	 * Load the Java class with the given name.
	 * 
	 * @param name Name of Java class.
	 * @return Class if found.
	 * @throws ClassNotFoundException
	 */
	protected Class<?> loadClass( final String name ) throws ClassNotFoundException {
		// The context class loader comes first so classes in web applications are found; if it is
		// null, this class's loader is used, then the system loader.
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		if ( cl == null ) {
			cl = getClass().getClassLoader();

			if ( cl == null ) {
				cl = ClassLoader.getSystemClassLoader();
			}
		}

		return Class.forName( name, true, cl );
	}

	/**
	 * Create a new object with the class identified by specified name.
	 * 
	 * @param className Name of class.
	 * @return Instance.
	 * @throws TVCException
	 */
	protected Object newInstance( final String className ) throws TVCException {
		try {
			return newInstance( loadClass( className ) );
		} catch ( final ClassNotFoundException e ) {
			throw new TVCException( "Failed to load class: " + className, e );
		}
	}

	/**
	 * Create a new instance of the class specified.
	 * <p>
	 * This implementation uses reflection to find an empty constructor and uses
	 * it to create the instance.
	 * 
	 * @param instClass Class to instantiate.
	 * @return Instance.
	 * @throws TVCException
	 */
	protected Object newInstance( final Class<?> instClass ) throws TVCException {
		// Test class
		if ( ( spec != null ) && ( !spec.isAssignableFrom( instClass ) ) ) {
			// The type check comes before construction, so no unwanted class is ever instantiated.
			throw new TVCException( "Illegal class: " + instClass.getName() );
		}

		try {
			if ( logger.isDebugEnabled() ) {
				logger.debug( "Created instance of: " + instClass.getName() );
			}

			// A public no-argument constructor is required; anything else fails and is wrapped in
			// a TVCException.
			return instClass.getConstructor().newInstance();
		} catch ( final Exception e ) {
			if ( e instanceof TVCException ) {
				throw (TVCException) e;
			} else {
				throw new TVCException( e );
			}
		}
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
	 * @see com.lantato.tvc.core.util.cache.CacheLoader#load(java.lang.Object)
	 */
	public Object load( final Object key ) throws TVCException {
		if ( key instanceof Class<?> ) {
			return newInstance( (Class<?>)key );
		} else if ( key instanceof String ) {
			return newInstance( (String)key );
		}

		// Keys of any other type, null included, are an error rather than a null value.
		throw new TVCException( "Unknown key type: " + key );
	}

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
		if ( key instanceof String ) {
			// This checks only the name's syntax, not that the class exists, so load can still
			// fail for a key accepted here.
			return StringUtils.isJavaClassName( (String)key );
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
		// Instances are never reloaded once created.
		return false;
	}
}
