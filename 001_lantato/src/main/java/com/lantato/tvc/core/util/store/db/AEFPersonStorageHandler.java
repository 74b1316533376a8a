package com.lantato.tvc.core.util.store.db;

import com.lantato.tvc.core.db.aef.naming.Naming;
import com.lantato.tvc.core.db.aef.types.Person;
import com.lantato.tvc.core.db.model.TypeInfo;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.util.store.Serializer;
import com.lantato.tvc.core.util.store.StandardSerializer;

import java.util.HashMap;
import java.util.Map;

/**
 * An {@link AttributeStorageHandler} implementation that stores data
 * in an attribute of the AEF person object.
 * <p>
 * This class is thread safe.
 *
 * @param <T> The type of objects that this storage handler handles.
 * 
 * @see Person
 */
public class AEFPersonStorageHandler<T> extends AttributeStorageHandler<T> {
    
    /**
     * Caches availability per attribute name, including false results. Nothing removes entries, so
     * a result holds for the life of the class.
     */
    private static Map<String,Boolean> available=new HashMap<String,Boolean>();
    
    /**
     * Constructs an storage handler using the standard Java serialization. 
     * 
     * @param userName Name of the user that should be used.
     * @param attribute Name of the attribute that should be used.
     */
    public AEFPersonStorageHandler(String userName,String attribute) {
        this(StandardSerializer.getInstance(),userName,attribute);
    }

    /**
     * Constructs an storage handler using a custom serializer.
     * 
     * @param serializer Object the serializes the data.
     * @param userName Name of the user that should be used.
     * @param attribute Name of the attribute that should be used.
     */
    public AEFPersonStorageHandler(Serializer<? super T> serializer,String userName,String attribute) {
        // deleteObject=false, so delete only clears the attribute; the person object cannot be
        // deleted.
        super(serializer,new AEFPersonObjectManager(userName),false,attribute);
    }
    
    /**
     * Checks whether the storage handler can be used with the specified attribute.
     * 
     * @param attribute The attribute to check.
     * @return <code>true</code> if the attribute exists.
     */
    public static boolean isAvailable(String attribute) {
        Boolean b=available.get(attribute);
        if(b==null) {
            // The value is looked up again under the lock, so only one check result is computed
            // and stored for an attribute while holding it.
            synchronized(AEFPersonStorageHandler.available) {
                b=AEFPersonStorageHandler.available.get(attribute);
                if(b==null) {
                    b=AEFPersonStorageHandler.checkAvailable(attribute) ? Boolean.TRUE : Boolean.FALSE;
                    AEFPersonStorageHandler.available.put(attribute,b);
                }
            }
        }
        return b;
    }
    
    private static boolean checkAvailable(String attribute) {
        try {
            // The name is resolved first. An empty result means the attribute is not available.
            attribute=Naming.resolve(attribute,attribute);
            if(StringUtils.isOnlyWhitespaceOrEmpty(attribute)) return false;
            String typeName=Person.getPersonObjectTypeName(); 
            if(StringUtils.isOnlyWhitespaceOrEmpty(typeName)) return false;
            TypeInfo t=TypeInfo.getInstance(typeName);
            // The attribute must be defined on the person type, not just exist somewhere in the
            // schema.
            if(t==null || !t.getAttributeNames().contains(attribute)) return false;
            return true; // The attribute exists.
        }
        catch(Exception e) {
            // Any failure counts as unavailable, and that result is cached like any other.
            return false;
        }
    }
}
