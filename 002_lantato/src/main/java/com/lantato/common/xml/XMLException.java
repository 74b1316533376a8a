package com.lantato.common.xml;

/**
 * Thrown when XML cannot be read or written.
 */
public class XMLException extends Exception {

	private static final long serialVersionUID = 1L;

	public XMLException(String message) {
		super(message);
	}

	/**
	 * The message becomes the cause's toString, or null for a null cause.
	 */
	public XMLException(Throwable cause) {
		super(cause);
	}
}
