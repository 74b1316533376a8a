package com.lantato.tvc.core.xml.ajax.json;

import com.lantato.tvc.core.TVCException;

/**
 * Thrown for text that is not valid JSON.
 */
public class ParseException extends TVCException {

	private static final long serialVersionUID = 1L;

	/**
	 * JSONParser adds the position to the message.
	 */
	public ParseException(String message) {
		super(message);
	}
}
