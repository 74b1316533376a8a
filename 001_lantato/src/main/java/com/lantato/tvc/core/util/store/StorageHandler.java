package com.lantato.tvc.core.util.store;

import com.lantato.tvc.core.TVCException;

/**
 * Interface for classes that can store objects. Classes that 
 * implements this interface must be thread safe.
 * 
 * @param <T> The type that this storage handler handles.
 */
public interface StorageHandler<T> {

    /**
     * Stores the specified object.
     * 
     * @param object        The object to save.
     * @throws TVCException If an error occurs.
     */
    void store(T object) throws TVCException;
    
    /**
     * Reads an object.
     * 
     * @return              The object or null.
     * @throws TVCException If an error occurs.
     */
    T read() throws TVCException;
    
    /**
     * Deletes a previously stored object.
     * 
     * @throws TVCException If an error occurs.
     */
    void delete() throws TVCException;
    
}
