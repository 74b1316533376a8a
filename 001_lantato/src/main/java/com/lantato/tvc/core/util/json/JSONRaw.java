package com.lantato.tvc.core.util.json;

import java.io.Serializable;

/**
 * A JSON value is <em>raw</em> when its string representation should be
 * written directly as part of the JSON string.
 * <p />
 * Use this type of JSON wrapper with caution.
 *
 * @see JSONValueImpl
 *
 */
public class JSONRaw implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The value is later written verbatim as JSON, so the caller must pass well-formed JSON text.
	 */
	public JSONRaw(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	// --

	private final String value;
}
