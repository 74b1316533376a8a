package com.lantato.tvc.core.util.store;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

/**
 * Uses the standard Java serializer.
 * This class is thread safe.
 */
public final class StandardSerializer implements Serializer<Object> {

    private final static StandardSerializer INSTANCE=new StandardSerializer();

    /**
     * Returns the shared standard serializer instance.
     * 
     * @return the standard serializer
     */
    public static Serializer<Object> getInstance() {
        return INSTANCE;
    }
    
    /**
     * The serializer has no state, so only the shared instance is handed out.
     */
    private StandardSerializer() {
        // Disabled constructor. A serializer must be instantiated through the getInstance() method.
    }
    
    /*  (non-Javadoc)
     * @see com.lantato.tvc.core.util.store.Serializer#isBinary()
     */
    @Override
    public boolean isBinary() {
        // The data created by the standard serializer is binary.
        return true;
    }
    
    /*  (non-Javadoc)
     * @see com.lantato.tvc.core.util.store.Serializer#read(java.io.InputStream)
     */
    @Override
    public Object read(InputStream in) throws Exception {
        // A new ObjectInputStream reads the stream header written by the matching
        // ObjectOutputStream in write. Per the Serializer contract it is left unclosed, so the
        // caller's stream stays open.
        ObjectInputStream ois=new ObjectInputStream(in);
        return ois.readObject();
    }
    
    /* (non-Javadoc)
     * @see com.lantato.tvc.core.util.store.Serializer#write(java.lang.Object,java.io.OutputStream)
     */
    @Override
    public void write(Object object,OutputStream out) throws Exception {
        ObjectOutputStream oos=new ObjectOutputStream(out);
        oos.writeObject(object);
        // ObjectOutputStream buffers internally, so it is flushed instead of closed. The data then
        // reaches the caller's stream while that stream stays open.
        oos.flush();
    }
    

}
