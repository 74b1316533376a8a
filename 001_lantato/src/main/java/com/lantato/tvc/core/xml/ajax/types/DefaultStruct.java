package com.lantato.tvc.core.xml.ajax.types;

import com.lantato.tvc.core.xml.ajax.DataType;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Default implementation of an AJAX struct data type.
 */
public class DefaultStruct implements Struct {
    /**
     * The values for each key signifying a struct
     */
    private final Map<String, DataType> values = new LinkedHashMap<String, DataType>();
    
    /**
     * Creates a new DefaultStruct
     */
    public DefaultStruct() {
        super();
    }

    /**
     * Tells whether this data type allows properties to be added and not require
     * an <code>add()</code> method on the data model.
     * 
     * @return true since new properties can be added this DataType object.
     */
    public boolean addProperties() {
        return true;
    }
    

    /**
     * Returns the keys included in this DataType object.
     * 
     * @return an Iterator for all keys of this object.
     */
    public Iterator<String> keys() {
        // The LinkedHashMap yields keys in first-set order. Setting an existing key again keeps
        // its position.
        return values.keySet().iterator();
    }
    
    /**
     * Returns the keys included in this DataType object.
     * 
     * @return an Iterator for all keys of this object.
     */
    public Iterator<String> iterator() {
        return values.keySet().iterator();
    }

    /**
     * Gets the DataType corresponding to the specified key.
     * 
     * @return the corresponding DataType or null if there was no value
     *             associated with the key.
     */
    public DataType get(String key) {
        // Null means either that the key is absent or that it was set to null. The two cases
        // cannot be told apart here.
        return values.get(key);
    }
    
    /**
     * Registers a new key and value for this struct. The value can be null.
     *
     * @param key the key
     * @param value the value
     */
    public boolean set(String key, DataType value) {
        values.put(key, value);
        // Always true, because this struct accepts any key. An existing value is replaced.
        return true;
    }
    
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        buffer.append("{");
        Iterator<String> i = keys();
        while (i.hasNext()) {
            String key = i.next();
            Object value = get(key);
            // Values print through their own toString, so a null value shows as "null", e.g. {a:
            // 1, b: null}.
            buffer.append(key).append(": ").append(value);
            if (i.hasNext()) {
                buffer.append(", ");
            }
        }
        buffer.append("}");
        return buffer.toString();
    }
    
    public String description() {
        return "struct";
    }
}
