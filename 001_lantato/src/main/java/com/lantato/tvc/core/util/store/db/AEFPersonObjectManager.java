package com.lantato.tvc.core.util.store.db;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.types.Person;

/**
 * An {@link ObjectManager} implementation that manages the AEF Person
 * object with an MQL user.
 * <p>
 * The AEF person object can only be found; create and delete
 * always throw an exception.
 * <p>
 * This class is thread safe.
 * 
 * @see Person 
 */
public class AEFPersonObjectManager implements ObjectManager {

    private String userName;
    
    /**
     * Creates an object manager that works on an AEF person.
     *  
     * @param userName The user name of the person.
     */
    public AEFPersonObjectManager(String userName) {
        // Rejected here so every later lookup has a user name.
        if(userName==null) throw new NullPointerException();
        this.userName=userName;
    }
    
    /* (non-Javadoc)
     * @see com.lantato.tvc.core.util.store.db.ObjectManager#createObject()
     */
    @Override
    public String createObject() throws TVCException {
        // A person object is never created here. If findObject returns null, a store through
        // AttributeStorageHandler ends in this exception.
        throw new TVCException("Can't create AEF person object for: "+userName);
    }
    
    /* (non-Javadoc)
     * @see com.lantato.tvc.core.util.store.db.ObjectManager#deleteObject()
     */
    @Override
    public void deleteObject() throws TVCException {
        // AEFPersonStorageHandler passes deleteObject=false, so its delete clears the attribute
        // instead of calling this.
        throw new TVCException("The AEF person object can not be deleted");
    }
    
    /* (non-Javadoc)
     * @see com.lantato.tvc.core.util.store.db.ObjectManager#findObject()
     */
    @Override
    public String findObject() throws TVCException {
        return Person.getPersonObjectID(userName);
    }

}
