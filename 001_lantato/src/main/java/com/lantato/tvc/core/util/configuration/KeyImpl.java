package com.lantato.tvc.core.util.configuration;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of {@link Key}.
 */
public final class KeyImpl implements Key {
	
	/** Name of key */
	private String name;
	/** List of values */
	private final List<Value> values	= new ArrayList<Value>();
	
	/**
	 * Adds a new value to list.
	 * 
	 * @param value Value
	 */
	public void addValue(String value) {
		// The order of insertion is kept, and it decides which value getFirstValue returns.
		values.add(new ValueImpl(value));		
	}
	
	@Override
	public Value getFirstValue() {
		// Throws IndexOutOfBoundsException when the key has no values.
		return getValueAt(0);
	}
	
	@Override
	public String getName() {
		return name;
	}
	
	@Override
	public Value getValueAt(int index) {
		return values.get(index);
	}
	
	@Override
	public int getValueCount() {
		return values.size();
	}
	
	@Override
	public List<Value> getValues() {
		// The returned list is the internal list itself, so changes to it alter this key.
		return values;
	}
	
	@Override
	public boolean hasMultipleValues() {
		return values.size() > 1;
	}
	
	@Override
	public boolean hasValues() {
		return !values.isEmpty();
	}
	
	public void setName(String name) {
		this.name		= name;
	}
}
