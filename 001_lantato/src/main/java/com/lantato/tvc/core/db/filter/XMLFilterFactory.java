package com.lantato.tvc.core.db.filter;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.util.cache.Cache;
import com.lantato.tvc.core.util.cache.CacheLoader;

/**
 * Static accessor for XMLFilters.
 * 
 * @see XMLFilter
 * 
 */
public class XMLFilterFactory {
	
	/**
	 * One loader instance serves both canLoad and the cache, so both use the same name rules.
	 */
	private static final CacheLoader LOADER = new XMLFilterLoader();
	
	/**
	 * Filters are cached by name, so getFilter hands out shared instances rather than new ones per
	 * call.
	 */
	private static Cache cache = Cache.newNamedCache("filter", LOADER);

	/**
	 * Returns true if this factory can load a filter definition with the name specified.
	 * 
	 * @param name The name of the filter that is to be loaded.
	 * @return true if this filter factory can create a filter definition with this name or false if
	 *         some other type of filter is to be loaded.
	 */
	public static boolean canLoad(String name) {
		return LOADER.canLoad(name);
	}

	/**
	 * Returns the filter instance with the specified name.
	 * 
	 * @param name The name of the filter to create.
	 * 
	 * @return The filter instance.
	 * @throws TVCException if the filter definition could not be loaded.
	 */
	public static Filter getFilter(String name) throws TVCException {
		// The cast assumes the loader only produces Filter instances.
		return (Filter)cache.get(name);
	}

}
