/*
 * Exposes the entries of a map as macro values, looked up by expression string. A null map
 * recognizes and resolves nothing; non-String values are rendered with toString.
 */
package com.lantato.tvc.core.db.aef.macro.source;

import java.io.Serializable;
import java.util.Map;

public class MapSource implements Source, Serializable {
	private static final long serialVersionUID = 1L;
	private final Map<? extends Object, ? extends Object> values;
	
	public MapSource(Map<? extends Object, ? extends Object> values) {
		this.values = values;
	}
	
	public boolean isRecognized(String expression) {
		return values != null && values.containsKey(expression);
	}

	public String resolve(String expression) {
		if (values == null)
			return null;
		Object o = values.get(expression);
		if (o == null)
			return null;
		if (o instanceof String)
			return (String) o;
		return o.toString();
	}
}
