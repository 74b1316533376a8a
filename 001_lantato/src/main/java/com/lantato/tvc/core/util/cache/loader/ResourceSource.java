package com.lantato.tvc.core.util.cache.loader;

import java.util.Date;

/**
 * Interface implemented by the resource wrapper so that it can report when the
 * resource that it wraps was last modified.
 * <p>
 * 
 */
public interface ResourceSource {

	/**
	 * Get time resource was last modified.
	 * 
	 * @return Date or <code>null</code> if unknown.
	 */
	Date getResourceLastModified();
}
