/*
 * Declares one release operation, taking no arguments, for implementations to provide.
 */
package com.lantato.tvc.core.util;

public interface Releasable {
	
	public void release();

}
