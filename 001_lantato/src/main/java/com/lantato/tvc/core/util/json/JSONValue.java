package com.lantato.tvc.core.util.json;

/**
 * Implemented by objects that provide their own value to be converted to JSON
 * in place of themselves.
 * 
 * @see JSONValueImpl
 * 
 */
public interface JSONValue {

	/**
	 * May return null, which is written as null.
	 */
	Object getJSONValue();

}
