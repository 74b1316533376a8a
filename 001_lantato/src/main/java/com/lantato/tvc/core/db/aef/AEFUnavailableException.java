/*
 * Checked exception raised when framework properties or the configured common directory cannot be
 * resolved.
 */
package com.lantato.tvc.core.db.aef;

public class AEFUnavailableException extends Exception {
	private static final long serialVersionUID = 1L;

	public AEFUnavailableException() {
		super();
	}
	
	public AEFUnavailableException(String message) {
		super(message);
	}
}
