package com.lantato.tvc.core.util;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

/**
 * {@link AttributeSupport} kept in a map. A clone gets its own copy of the attributes.
 */
public class BasicAttributeSupport implements AttributeSupport, Cloneable {

	private Map<String, Object> attributes = new HashMap<String, Object>();

	public synchronized void setAttribute(String key, Object value) {
		attributes.put(key, value);
	}

	public synchronized void removeAttribute(String key) {
		attributes.remove(key);
	}

	public synchronized Object getAttribute(String key) {
		return attributes.get(key);
	}

	/**
	 * The names present at the time of the call.
	 */
	public synchronized Enumeration<String> getAttributeNames() {
		// The names are copied under the lock, so callers can walk them while others change the
		// attributes.
		return Collections.enumeration(new HashMap<String, Object>(attributes).keySet());
	}

	@Override
	protected Object clone() throws CloneNotSupportedException {
		// super.clone shares the map, so it is replaced below. The values themselves are still
		// shared.
		BasicAttributeSupport clone = (BasicAttributeSupport) super.clone();
		// Copying under the lock keeps a concurrent change from being half seen.
		synchronized (this) {
			clone.attributes = new HashMap<String, Object>(attributes);
		}
		return clone;
	}
}
