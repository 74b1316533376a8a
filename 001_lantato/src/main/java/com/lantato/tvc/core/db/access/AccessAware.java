package com.lantato.tvc.core.db.access;

/**
 * Interface describing an aware of an {@link AccessDef}. 
 */
public interface AccessAware {
	
	/**
	 * Returns the access definition of this item; the caller decides what a null result means.
	 */
	AccessDef getAccessDef();

}
