package com.lantato.tvc.core.util.store;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Interface for classes that can serialize and deserialize objects.
 * Classes that implements this interface must be thread safe.
 * 
 * @param <T> The type that this serializer handles.
 */
public interface Serializer<T> {

    /**
     * Checks if this serializer treats the data as binary or not.
     * 
     * @return true if the data should be treated as binary, otherwise false.
     */
    boolean isBinary();
    
    /**
     * Writes the object to the stream.
     * <p>
     * The stream must not be closed by this method. 
     * 
     * @param object    The object to serialize.
     * @param out       The stream where the object must be written to.
     * @throws Exception If an exception occurs during serialization.
     */
    void write(T object,OutputStream out) throws Exception;
    
    /**
     * Reads the object from the stream.
     * <p>
     * The stream must not be closed by this method. 
     * 
     * @param in        The stream where the object must be read from.
     * @return          The deserialized object.
     * @throws Exception If an exception occurs during deserialization.
     */
    T read(InputStream in) throws Exception;
    
}
