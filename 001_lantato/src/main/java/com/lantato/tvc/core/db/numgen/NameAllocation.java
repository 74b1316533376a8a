/*
 * Extends a number range with access to the next free name.
 */
package com.lantato.tvc.core.db.numgen;

interface NameAllocation extends NumberRange {
	
	String getNextFree();
}
