package com.lantato.tvc.core.xml.stax;

/**
 * Thrown when XML cannot be read or written; the same failure as
 * {@link com.lantato.common.xml.XMLException}.
 */
public class XMLException extends com.lantato.common.xml.XMLException {

	/**
	 * Code catching com.lantato.common.xml.XMLException also catches this subclass.
	 */
	private static final long serialVersionUID = 1L;

	public XMLException(String message) {
		super(message);
	}

	public XMLException(Throwable cause) {
		super(cause);
	}
}
