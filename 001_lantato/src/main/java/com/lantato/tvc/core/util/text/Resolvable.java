package com.lantato.tvc.core.util.text;

/**
 * Abstraction of an object whose value can be resolved into a string. 
 * <p>
 * An object that implement this interface knows how to produce a textual 
 * representation of itself, using a {@link ValueLookup} to look up 
 * dynamic values.
 */
public interface Resolvable {
	
	/**
	 * May return null when there is nothing to resolve, distinct from an empty string.
	 */
	String resolve(ValueLookup lookup);
}
