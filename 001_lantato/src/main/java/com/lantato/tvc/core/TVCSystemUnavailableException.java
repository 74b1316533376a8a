/*
 * Unchecked exception that carries only a message; callers need not declare or catch it.
 */
package com.lantato.tvc.core;

public class TVCSystemUnavailableException extends RuntimeException {
	private static final long serialVersionUID = 1L;
	public TVCSystemUnavailableException(final String message) {
		super(message);
	}
}
