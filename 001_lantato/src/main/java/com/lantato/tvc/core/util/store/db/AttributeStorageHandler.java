package com.lantato.tvc.core.util.store.db;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.BusinessObjectUtils;
import com.lantato.tvc.core.db.aef.naming.Naming;
import com.lantato.tvc.core.db.transaction.TxAction;
import com.lantato.tvc.core.db.transaction.TxManager;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.util.store.Serializer;
import com.lantato.tvc.core.util.store.StorageHandler;

/**
 * A {@link StorageHandler} that saves the data an attribute.
 * <p>
 * Since this class is (or should be) thread safe, the user of this class need
 * not implement a lock for parallel manipulation of the same object. If such lock
 * is needed, is should be done on a higher level to include <b>all</b> actions in
 * that particular use case. 
 * <p>
 * Since this class uses objects manager (to find the object), multiple objects
 * can use the attribute at the same time in two ways:
 * <ol>
 *   <li>By using several attributes.</li>
 *   <li>By using an {@link ObjectManager} that only store one object per user.</li>
 * </ol>
 * 
 * @param <T> The type of the object that this storage handler handles.
 */
public class AttributeStorageHandler<T> implements StorageHandler<T> {

    private final Serializer<? super T> serializer;
    private final ObjectManager objectManager;
    /**
     * Decides whether delete removes the whole object or only empties the attribute.
     */
    private final boolean deleteObject;
    private final String attribute;
    
    /**
     * Creates an attribute storage handler that uses the specified object manager
     * to manage the object that will holds the data. It will store the data in the
     * specified attribute.
     *  
     * @param serializer Object that is used to serialize the data.
     * @param objectManager The object manager that manages the object.
     * @param deleteObject Determines if delete of the stored data will delete the object
     *      (<code>true</code>) or just delete the data (<code>false</code>).
     * @param attribute The attribute name that is used on the object to store the data in.
     */
    public AttributeStorageHandler(Serializer<? super T> serializer,ObjectManager objectManager,boolean deleteObject,String attribute) {
        // Nulls are rejected at construction so failures show up here, not later inside a
        // transaction.
        if(serializer==null) throw new NullPointerException();
        if(objectManager==null) throw new NullPointerException();
        if(attribute==null) throw new NullPointerException();
        this.serializer=serializer;
        this.objectManager=objectManager;
        this.deleteObject=deleteObject;
        this.attribute=attribute;
    }

    /**
     * Returns the name of the attribute that will be used by this handler.
     * 
     * @return the attribute name
     */
    public String getAttribute() {
        return attribute; 
    }
    
    /* (non-Javadoc)
     * @see com.lantato.tvc.core.util.store.StorageHandler#delete()
     */
    @Override
    public void delete() throws TVCException {
        TxManager.doPrivileged(new TxAction<Object>() {
            @Override
            public Object run() throws Exception {
                // Writes run inside a started local transaction. read does not start one.
                TxManager.getLocalTxContext().start(true);
                if(deleteObject) objectManager.deleteObject();
                else setAttributeValue("",false);
                return null;
            }
        });
    }
    
    /*  (non-Javadoc)
     * @see com.lantato.tvc.core.util.store.StorageHandler#read()
     */
    @Override
    public T read() throws TVCException {
        return TxManager.doPrivileged(new TxAction<T>() {
            @Override
            public T run() throws Exception {
                String value=getAttributeValue();
                // Both a missing object (null) and a blank value mean nothing is stored.
                if(StringUtils.isOnlyWhitespaceOrEmpty(value)) return null;
                return (T)Util.deserialize(serializer,value);
            }
        });
    }

    /* (non-Javadoc)
     * @see com.lantato.tvc.core.util.store.StorageHandler#store(java.lang.Object)
     */
    @Override
    public void store(final T object) throws TVCException {
        TxManager.doPrivileged(new TxAction<Object>() {
            @Override
            public Object run() throws Exception {
                TxManager.getLocalTxContext().start(true);
                // A null object serializes to "", so storing null clears the value. create=true
                // makes the object if it is missing.
                setAttributeValue(Util.serialize(serializer,object),true);
                return null;
            }
        });
    }
    
    /**
     * Sets the value on the object that will hold the stored data. 
     * 
     * @param value The value to be set, or empty string to delete the attribute value.
     * @param create Determines if the object should be created if it does not exist. If this is <code>false</code>
     *      and the object does not exist, then the method does not do any changes. 
     * @throws Exception If an error occurs. 
     */
    protected void setAttributeValue(String value,boolean create) throws Exception {
        String objectId=objectManager.findObject();
        if(objectId==null) {
            // With create=false and no object there is nothing to clear.
            if(!create) return; // Nothing to set to.
            objectId=objectManager.createObject();
        }
        // The attribute name is resolved on every call, not cached.
        String attr=Naming.resolve(attribute,attribute);
        BusinessObjectUtils.setAttribute(objectId,attr,value);
    }

    /**
     * Reads the data from the object that holds stored.
     * 
     * @return the data that has been saved on the object.  
     * @throws Exception If an error occurs. 
     */
    protected String getAttributeValue() throws Exception {
        String objectId=objectManager.findObject();
        // No object means nothing was saved, and read turns this into null.
        if(objectId==null) return null; // Nothing was saved
        String attr=Naming.resolve(attribute,attribute);
        return BusinessObjectUtils.getAttributeValue(objectId,attr);
    }

}
