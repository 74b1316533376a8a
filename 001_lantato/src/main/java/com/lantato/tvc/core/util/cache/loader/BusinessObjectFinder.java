package com.lantato.tvc.core.util.cache.loader;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.db.Query;
import com.lantato.tvc.core.db.aef.naming.Naming;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import matrix.db.BusinessObject;
import matrix.db.BusinessObjectList;

/**
 * Interface implemented by classes that resolves keys used by
 * {@link BusinessObjectLoader}s into business object ids.
 * <p>
 * 
 */
public interface BusinessObjectFinder {

	/**
	 * Get id of business object.
	 * 
	 * @param key Key.
	 * @return Id of business object if found, otherwise <code>null</code>.
	 * @throws TVCException
	 */
	String getObjectId( Object key ) throws TVCException;

	/**
	 * Find all keys and return map with the key mapped to the object id.
	 * <p>
	 * Use of this method requires that it makes sense to fetch all business
	 * objects meant to be used by the {@link BusinessObjectLoader}.
	 * 
	 * @return Map with key and id of business object.
	 * @throws TVCException
	 */
	Map<Object, String> findAll() throws TVCException;

	/**
	 * Called to notify changes to the cache
	 */
	void cacheWasCleared();

	/**
	 * Default implementation of the {@link BusinessObjectFinder} interface.
	 * <p>
	 * This implementation is based on lookup by name. If the type and vault
	 * that the object should be stored in is known, this class can be used to
	 * determine the id of the object by its name. This class expects that there
	 * is no other object with same combination of name, type and vault in the
	 * database.
	 * <p>
	 */
	public static class Default implements BusinessObjectFinder {

		/** Object type. */
		private final String type;
		/** Object vault. */
		private final String vault;
		/** where to be executed at runtime. */
		private final String where;
		/** Object name - object id cache. */
		private Map<Object, String> cache;

		/**
		 * Create a new instance.
		 * 
		 * @param type Object type.
		 * @param vault Object vault
		 */
		public Default( final String type, final String vault ) {
			// A null where clause adds no extra filter to the query.
			this( type, vault, null );
		}

		/**
		 * Create a new instance.
		 * 
		 * @param type Object type.
		 * @param vault Object vault
		 * @param where to be executed at runtime
		 */
		public Default( final String type, final String vault, final String where ) {
			this.type = type;
			this.vault = vault;
			this.where = where;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.lantato.tvc.core.util.cache.loader.BusinessObjectFinder#getObjectId
		 * (java.lang.Object)
		 */
		public String getObjectId( final Object key ) throws TVCException {
			if ( key instanceof String ) {
				final String name = (String)key;

				// Cached mode looks the name up in a map of every object; uncached mode queries
				// just this name each time.
				if ( isCacheEnabled() ) {
					return (String) getCache().get( name );
				} else {
					return (String) find( name ).get( name );
				}
			}

			return null;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.lantato.tvc.core.util.cache.loader.BusinessObjectFinder#findAll()
		 */
		public Map<Object, String> findAll() throws TVCException {
			if ( isCacheEnabled() ) {
				// The shared cache is wrapped read-only so callers cannot change it.
				return Collections.unmodifiableMap( getCache() );
			} else {
				return list();
			}
		}

		/**
		 * Get cache of names and object ids.
		 * 
		 * @return cache.
		 * @throws TVCException
		 */
		protected Map<Object, String> getCache() throws TVCException {
			// Same double-checked lazy init as elsewhere; the local copy means a concurrent
			// cacheWasCleared cannot make this return null.
			Map<Object, String> c = this.cache;
			if ( c == null ) {
				synchronized ( this ) {
					if ( this.cache == null ) {
						this.cache = list();
					}
					c = this.cache;
				}
			}

			return c;
		}

		/**
		 * Find objects with the given name.
		 * 
		 * @param name Name of object to find.
		 * @return Map with object name and id of found objects.
		 * @throws TVCException
		 */
		protected Map<Object, String> find( final String name ) throws TVCException {
			return listObjects( this.type, name, this.vault, this.where );
		}

		/**
		 * List all objects matching type and vault.
		 * 
		 * @return Map with object name and id.
		 * @throws TVCException
		 */
		protected Map<Object, String> list() throws TVCException {
			// A null name lists every object of the type and vault.
			return find( null );
		}

		/**
		 * Helper method for listing objects of an AEF object type. Escape the
		 * names using {@link Naming#resolve(String, String)}.
		 * 
		 * @param type Type.
		 * @param name Name.
		 * @param vault Vault.
		 * @param where to be executed at runtime
		 * 
		 * @return Map with object name and id.
		 * @throws TVCException
		 */
		protected static Map<Object, String> listObjects(	final String type,
															final String name,
															final String vault,
															final String where ) throws TVCException {
			// Type and vault pass through Naming.resolve with themselves as the fallback.
			final BusinessObjectList l =
					Query.tempQuery(	Naming.resolve( type, type ),
										name,
										null,
										Naming.resolve( vault, vault ),
										null,
										null,
										null,
										where,
										true,
										(short)0 );

			final Map<Object, String> ret = new HashMap<Object, String>();
			for ( int i = 0; i < l.size(); i++ ) {
				final BusinessObject object = (BusinessObject)l.get( i );
				// A name that occurs more than once keeps the id of the last one; the class
				// assumes that name, type and vault are unique.
				ret.put( object.getName(), object.getObjectId() );
			}

			return ret;
		}

		/**
		 * @return if cache is enabled.
		 */
		protected boolean isCacheEnabled() {
			return TVCSystem.getInstance().isProductionMode();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.lantato.tvc.core.util.cache.loader.BusinessObjectFinder#cacheWasCleared
		 * ()
		 */
		public synchronized void cacheWasCleared() {
			this.cache = null;
		}
	}
}
