/*
 * Failure type for the serializers in this package. Each constructor passes its arguments
 * unchanged to TVCException, which takes a plain message, a root cause, or a message key with
 * arguments.
 */
package com.lantato.tvc.core.xml.ajax.serializer;

import com.lantato.tvc.core.TVCException;

public class SerializeException extends TVCException {

	private static final long serialVersionUID = 1L;

	public SerializeException() {
		super();
	}

	/**
	 * Used by the JSON serializer to wrap an IOException as the root cause.
	 */
	public SerializeException(Exception rootCause) {
		super(rootCause);
	}

	public SerializeException(String message, Exception rootCause,
			String messageKey, Object[] messageArgs) {
		super(message, rootCause, messageKey, messageArgs);
	}

	public SerializeException(String message, Exception rootCause) {
		super(message, rootCause);
	}

	public SerializeException(String message, String messageKey,
			Object[] messageArgs) {
		super(message, messageKey, messageArgs);
	}

	public SerializeException(String message, String messageKey) {
		super(message, messageKey);
	}

	public SerializeException(String message) {
		super(message);
	}

}
