package com.lantato.tvc.core.db.compat;

import com.lantato.tvc.core.TVCException;

import matrix.db.BusinessObject;

/**
 * Helper interface defining a method which sets new owner for a business
 * object.
 * 
 */
interface SetOwner
{
	/**
	 * Implementations may take the Context from the current local transaction rather than from a
	 * parameter.
	 */
	void setOwner(BusinessObject bo, String owner) 
		throws TVCException;
}
