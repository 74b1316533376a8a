package com.lantato.tvc.core.util.text;

/**
 * Supplies possibly several values per key to a Resolvable.
 */
public interface ValueLookup {
	/**
	 * Finds the value of the specified <var>key</var>
	 * @param key the key to look up
	 * @return the value of this <var>key</var> or <code>null</code> if no such value exist.
	 */
	String[] lookup(String key);
}
