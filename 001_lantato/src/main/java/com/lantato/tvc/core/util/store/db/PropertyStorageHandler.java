package com.lantato.tvc.core.util.store.db;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.MQLUtils;
import com.lantato.tvc.core.db.util.MQLCommand;
import com.lantato.tvc.core.util.store.Serializer;
import com.lantato.tvc.core.util.store.StandardSerializer;
import com.lantato.tvc.core.util.store.StorageHandler;

/**
 * A {@link StorageHandler} that saves the data as a property on an MQL person.
 * By using the properties it is possible to store data without requiring
 * any extra persons or other objects in the system.
 * <p>
 * This class should not be used to store large amount of data.
 * <p>
 * This class is thread safe.
 * 
 * @param <T> The type of objects that this storage handler handles.
 */
public class PropertyStorageHandler<T> implements StorageHandler<T> {

    /**
     * Shared statement templates whose placeholders are filled in order by getCommand: user,
     * property, and then value.
     */
    private static final MQLCommand PRINT=new MQLCommand("print person ? select property[?].value dump");
    private static final MQLCommand MODIFY=new MQLCommand("modify person ? property ? value ?");

    private Serializer<? super T> serializer;
    private String propertyName;
    private String userName;

    /**
     * Constructs an storage handler using the standard Java serialization. 
     * 
     * @param userName The name of the user whose property that should be used.
     * @param propertyName The name of the property that should be used.
     */
    public PropertyStorageHandler(String userName,String propertyName) {
        this(StandardSerializer.getInstance(),userName,propertyName);
    }

    /**
     * Constructs an storage handler using a custom serializer.
     * 
     * @param serializer Object that is used to serialize the data.
     * @param userName The name of the user whose property that should be used.
     * @param propertyName The name of the property that should be used.
     */
    public PropertyStorageHandler(Serializer<? super T> serializer,String userName,String propertyName) {
        // Nulls are not checked here. A null serializer fails inside Util on the first read or
        // store and arrives wrapped in a TVCException.
        this.serializer=serializer;
        this.userName=userName;
        this.propertyName=propertyName;
    }
    
    /* (non-Javadoc)
     * @see com.lantato.tvc.core.util.store.StorageHandler#delete()
     */
    @Override
    public void delete() throws TVCException {
        // Writing an empty value unsets the property.
        saveProperty("");
    }

    /* (non-Javadoc)
     * @see com.lantato.tvc.core.util.store.StorageHandler#read()
     */
    @Override
    public T read() throws TVCException {
        try {
            // A blank or missing property value gives null.
            return (T)Util.deserialize(serializer,readProperty());
        }
        catch(TVCException e) {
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
    public void store(T object) throws TVCException {
        try {
            // A null object serializes to "", so storing null unsets the property just like
            // delete.
            saveProperty(Util.serialize(serializer,object));
        }
        catch(TVCException e) {
            throw e;
        } 
        catch (Exception e) {
            throw new TVCException(e);
        }
    }
    
    /**
     * Reads the properties value.
     * 
     * @return the data that was saved in the property.
     * @throws TVCException If an error occurs.
     */
    protected String readProperty() throws TVCException {
        return mql(PRINT.getCommand(userName,propertyName));
    }
    
    /**
     * Sets the properties value.
     * 
     * @param value Property value. An empty string will unset the property.
     * @throws TVCException If an error occurs.
     */
    protected void saveProperty(String value) throws TVCException {
        mql(MODIFY.getCommand(userName,propertyName,value));
    }
    
    /**
     * Executes the specified MQL statement.
     * 
     * @param command The MQL command to execute.
     * @return return value from the MQL call.
     * @throws TVCException If an error occurs. 
     */
    protected String mql(String command) throws TVCException {
        // All MQL goes through this method, so a subclass can change how commands run.
        return MQLUtils.doPrivilegedMQL(command);
    }
    
}
