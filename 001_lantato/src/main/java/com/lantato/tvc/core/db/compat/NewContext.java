package com.lantato.tvc.core.db.compat;

import com.lantato.tvc.core.TVCException;

import matrix.db.Context;

/**
 * Helper interface defining a method which returns a new Context.
 * 
 */
interface NewContext
{
	/**
	 * The address comes in already non-null when called through ADKCompatImpl.
	 */
	Context create(String address) 
		throws TVCException;
}
