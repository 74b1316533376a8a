package com.lantato.tvc.core.db;

/**
 * Different modes/directions of relationships.
 * 
 */
public enum Direction {

	/**
	 * Three values: only one end of a relationship, only the other, or either end.
	 */
	FROM, TO, BOTH;

}
