package com.lantato.tvc.core.util.store.db;

import com.lantato.tvc.core.TVCException;

/**
 * Classes that implements this interface creates and delete an object in the
 * object system to a specific set of parameters. 
 * 
 * @see AttributeStorageHandler
 */
public interface ObjectManager {

    /**
     * Finds the object that matches the parameters of this object manager.
     * 
     * @return The object ID or <code>null</code> if no such object exists.
     * @throws TVCException If an error occurs. 
     */
    String findObject() throws TVCException;

    /**
     * Creates the object that matches the parameters of this object manager.
     * 
     * @return The object ID of the created object.
     * @throws TVCException If an error occurs. 
     */
    String createObject() throws TVCException;

    /**
     * Delete the object that matches the parameters of this object manager. 
     * 
     * @throws TVCException If an error occurs. 
     */
    void deleteObject() throws TVCException;

}
