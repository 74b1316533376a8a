/*
 * Checked exception with a no-message constructor and a message constructor, both passing to
 * Exception.
 */
package com.lantato.tvc.commons.validator;

public class ValidatorException extends Exception {

	public ValidatorException() {
		super();
	}

	public ValidatorException(String string) {
		super(string);
	}

}
