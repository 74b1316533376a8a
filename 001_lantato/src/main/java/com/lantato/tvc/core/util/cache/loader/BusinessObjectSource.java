package com.lantato.tvc.core.util.cache.loader;

import java.util.Date;

/**
 * Interface implemented by resources that wrap a business object.
 * 
 */
public interface BusinessObjectSource {

	/**
	 * @return Id. If not available, returns <code>null</code>.
	 */
	String getObjectId();

	/**
	 * @return Time when the object was last modified. If not available, returns
	 *         <code>null</code>.
	 */
	Date getObjectLastModified();
}
