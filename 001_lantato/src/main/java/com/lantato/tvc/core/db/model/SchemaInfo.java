package com.lantato.tvc.core.db.model;

/**
 * Common view of a schema (admin) definition by name and visibility.
 */
public interface SchemaInfo {
	
	/**
	 * Gets the name of the schema
	 * 
	 * @return String
	 */
	String getName();

	/**
	 * Checks if the schema is hidden
	 * 
	 * @return boolean
	 */
	boolean isHidden();
}
