package com.lantato.tvc.core.util.store.db;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.MQLUtils;
import com.lantato.tvc.core.db.MxVersion;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.util.store.Serializer;
import com.lantato.tvc.core.util.store.StandardSerializer;
import com.lantato.tvc.core.util.store.StorageHandler;

/**
 * A {@link StorageHandler} implementation that uses the MQL dataobject command to save the
 * data. 
 * <p>
 * This implementation is not thread safe.
 * <p>
 * This class is available in MX 10.7 or later.
 * 
 * @param <T> The type of objects that this storage handler handles.
 */
public class DataObjectStorageHandler<T> implements StorageHandler<T> {

    private Serializer<? super T> serializer;
    private String dataObjectName;
    private String userName;
    
    /**
     * Constructs an storage handler using the standard Java serialization. 
     * 
     * @param userName Name of the user that should be used.
     * @param dataObjectName Name of the data object that should be used.
     */
    public DataObjectStorageHandler(String userName,String dataObjectName) {
        this(StandardSerializer.getInstance(),userName,dataObjectName);
    }
    
    /**
     * Constructs an storage handler using a custom serializer.
     * 
     * @param serializer Object that is used to serialize the data.
     * @param userName Name of the user that should be used.
     * @param dataObjectName Name of the data object that should be used.
     */
    public DataObjectStorageHandler(Serializer<? super T> serializer,String userName,String dataObjectName) {
        if(userName==null) throw new NullPointerException();
        if(serializer==null) throw new NullPointerException();
        if(dataObjectName==null) throw new NullPointerException();
        this.serializer=serializer;
        this.userName=userName;
        this.dataObjectName=dataObjectName;
    }
    
    /**
     * Checks whether the storage handler can be used.
     * 
     * @return <code>true</code> if the using the data object functionality is supported (i.e. if the MX version is 10.7 or later).
     */
    public static boolean isAvailable() {
        // Callers should check this before use; the dataobject commands need MX 10.7 or later.
        return MxVersion.isTenSevenOrLater();
    }
    
    /**
     * Returns the name of the data object that is used.
     * 
     * @return the data object name
     */
    public String getDataObjectName() {
        return dataObjectName;
    }
    
    /**
     * Returns the user name that is used.
     * 
     * @return the user name
     */
    public String getUserName() {
        return userName;
    }
    
    /**
     * Checks if the data object exists.
     * 
     * @return <code>true</code> if the object exists.
     * @throws TVCException If an error occurs.
     */
    protected boolean exists() throws TVCException {
        // The list output is blank only when no data object of this name exists for the user.
        return !StringUtils.isOnlyWhitespaceOrEmpty(MQLUtils.doPrivilegedMQL("escape list dataobject " +
                "user \""+MQLUtils.escapeString(userName)+"\" "+
                "\""+MQLUtils.escapeString(dataObjectName)+"\""));
    }
    
    /* (non-Javadoc)
     * @see com.lantato.tvc.core.util.store.StorageHandler#delete()
     */
    @Override
    public void delete() throws TVCException {
        // Deleting a missing data object is a no-op, not an error.
        if(!exists()) return; // Nothing to delete
        // Delete data object.
        MQLUtils.doPrivilegedMQL("escape delete dataobject \""+MQLUtils.escapeString(dataObjectName)+"\" "+
                "user \""+MQLUtils.escapeString(userName)+"\"");
    }
    
    /* (non-Javadoc)
     * @see com.lantato.tvc.core.util.store.StorageHandler#read()
     */
    @Override
    public T read() throws TVCException {
        // The existence check and the print are separate MQL calls with nothing holding them
        // together.
        if(!exists()) return null;
        String value=MQLUtils.doPrivilegedMQL("escape print dataobject \""+MQLUtils.escapeString(dataObjectName)+"\" "+
                "user \""+MQLUtils.escapeString(userName)+"\" "+
                "select value dump");
        // A blank value is read as nothing stored.
        if(StringUtils.isOnlyWhitespaceOrEmpty(value)) return null;
        try {
            return (T)Util.deserialize(serializer,value);
        }
        catch(TVCException e) {
            // A TVCException passes through unwrapped; any other exception is wrapped in one.
            throw e;
        } 
        catch (Exception e) {
            throw new TVCException(e);
        }
    }
    
    /* (non-Javadoc)
     * @see com.lantato.tvc.core.util.store.StorageHandler#store(java.lang.Object)
     */
    @Override
    public void store(final T object) throws TVCException {
        final String value;
        try {
            // The object is serialized before any MQL runs, so a failing serializer leaves the
            // stored data untouched.
            value=Util.serialize(serializer,object);
        }
        catch(TVCException e) {
            throw e;
        } 
        catch (Exception e) {
            throw new TVCException(e);
        }
        String command;
        // The data object must be added the first time and modified afterwards. A null object
        // stores an empty value instead of deleting, and read then returns null.
        if(!exists()) command="add";
        else command="modify";
        MQLUtils.doPrivilegedMQL("escape "+command+" dataobject \""+MQLUtils.escapeString(dataObjectName)+"\" "+
                "user \""+MQLUtils.escapeString(userName)+"\" "+
                "value \""+MQLUtils.escapeString(value)+"\"");
    }
    
}
