/*
 * Adapts a map from keys to value arrays to ValueLookup. A null map is replaced by an empty one,
 * whose lookups all return null.
 */
package com.lantato.tvc.core.util.text;

import java.util.Collections;
import java.util.Map;

public class MapLookup implements ValueLookup {

	private final Map<String, String[]> map;
	
	public MapLookup(Map<String, String[]> map) {
		if(map == null)
			map = Collections.emptyMap();
		this.map = map;
	}
	
	@Override
	public String[] lookup(String key) {
		return map.get(key);
	}

}
