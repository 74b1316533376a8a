package com.lantato.tvc.core.util.json;

/**
 * A JSON value is a <em>value</em> when is has a native object type
 * representation which can be written as a JSON object, string, etc.
 * 
 * @see JSONRaw
 * 
 */
public class JSONValueImpl implements JSONValue {

	/**
	 * The wrapped object is converted in place of this wrapper.
	 */
	public JSONValueImpl(Object object) {
		this.object = object;
	}

	@Override
	public Object getJSONValue() {
		return object;
	}

	// --

	private final Object object;

}
