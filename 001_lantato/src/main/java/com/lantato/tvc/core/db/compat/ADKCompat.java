package com.lantato.tvc.core.db.compat;

import com.lantato.tvc.core.TVCException;

import matrix.db.BusinessObject;
import matrix.db.Context;

/**
 * Interface defining some methods that differ between various ADK
 * versions
 * 
 */
public interface ADKCompat
{
	/**
	 * Sets the owner of the object; the way the call is made depends on the ADK version found at
	 * runtime.
	 */
	void setOwner(BusinessObject bo, String owner) 
		throws TVCException;
	
	void setDescription(BusinessObject bo, String desc)
		throws TVCException;

	/**
	 * Returns a new Context for the given address; implementations may map null to an empty
	 * string.
	 */
	Context newContext(String address) 
		throws TVCException;
		
	/**
	 * Reports whether the calling thread is a JPO thread; returns false when this cannot be
	 * determined.
	 */
	boolean isJPOThread();
}
