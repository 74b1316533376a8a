package com.lantato.tvc.core.xml.ajax;

/**
 * An error sent back to the client instead of a return value. Type 1 is a plain error; type 2
 * means the user must log on, and the message then holds the login URL.
 */
public class ErrorMessage {

	private final int type;

	private final String message;

	/**
	 * A message alone makes a plain error, type 1.
	 */
	public ErrorMessage(String message) {
		this(1, message);
	}

	/**
	 * The type is not checked against 1 or 2.
	 */
	public ErrorMessage(int type, String message) {
		this.type = type;
		this.message = message;
	}

	public int getType() {
		return type;
	}

	public String getMessage() {
		return message;
	}
}
