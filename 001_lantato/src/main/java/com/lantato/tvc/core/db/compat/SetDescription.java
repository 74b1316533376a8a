package com.lantato.tvc.core.db.compat;

import com.lantato.tvc.core.TVCException;

import matrix.db.BusinessObject;

/**
 * Helper interface defining a method which sets the description on a business
 * object
 * 
 */
interface SetDescription
{
	/**
	 * Implementations may take the Context from the current local transaction rather than from a
	 * parameter.
	 */
	void setDescription(BusinessObject bo, String desc) 
		throws TVCException;
}
