package com.lantato.tvc.core.util;

/**
 * A key and its display value, such as an object id and a name.
 */
public class KeyValue {

	private final String key;

	private final String value;

	/**
	 * Either part may be null, since nothing checks it.
	 */
	public KeyValue(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}
}
