package com.lantato.tvc.core.xml.ajax.types;

import com.lantato.tvc.core.xml.ajax.DataType;

import java.util.Iterator;

/**
 * Defines methods for an AJAX struct data type.
 */
public interface Struct extends DataType, Iterable<String>
{
    /**
     * Returns the keys included in this DataType object.
     * 
     * @return an Iterator for all keys of this object.
     */
    public Iterator<String> keys();
    
	/**
	 * Gets the DataType corresponding to the specified key.
     *
     * @return the corresponding DataType or null if there was no value
     *             associated with the key.
	 */
	public DataType get(String key);
	
	/**
	 * Sets a DataType value to this structure. If the object has allow dynamic
	 * property addition then the property is added, otherwise false is returned
	 * and nothing is done.
	 * 
     * @param key the key to add
     * @param value the DataType object
     * 
     * @return true if the key could be set successfully, false otherwise.
	 */
	public boolean set(String key, DataType value);
	
	/**
	 * Tells whether this struct allows properties to be added and not reqire
	 * an "add()" method on the AJAX data model.
	 * 
     * @return true if a DataType object can be added using the set() method,
     *             false otherwise.
	 */
	public boolean addProperties();
}
