package com.lantato.tvc.core.util.configuration;

import java.util.List;

/**
 * Represents a key-value structure within a {@link Configuration}.
 */
public interface Key {
	
	/**
	 * Returns the first value of the key. 
	 * 
	 * @return Value
	 */
	Value getFirstValue();
	
	/**
	 * Returns the name of the key.
	 * 
	 * @return Key name
	 */
	String getName();
	
	/**
	 * An index outside the value list throws IndexOutOfBoundsException.
	 */
	Value getValueAt(int index);
	
	int getValueCount();
	
	List<Value> getValues();
	
	boolean hasMultipleValues();
	
	boolean hasValues();
	
}
