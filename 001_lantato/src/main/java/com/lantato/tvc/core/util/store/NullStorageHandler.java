package com.lantato.tvc.core.util.store;

import com.lantato.tvc.core.TVCException;

/**
 * A {@link StorageHandler} singleton implementation that does nothing.
 * This class is thread safe.
 */
public final class NullStorageHandler implements StorageHandler<Object> {

    /**
     * The handler holds no state, so one eagerly created instance can be shared by all threads.
     */
    private final static StorageHandler<Object> INSTANCE=new NullStorageHandler();

    /**
     * Returns the shared null storage handler instance.
     * 
     * @return the null storage handler
     */
    public static StorageHandler<Object> getInstance() {
        return INSTANCE;
    }
    
    /*  (non-Javadoc)
     * @see com.lantato.tvc.core.util.store.StorageHandler#delete()
     */
    @Override
    public void delete() throws TVCException {
        // Do nothing.
    }
    
    /*  (non-Javadoc)
     * @see com.lantato.tvc.core.util.store.StorageHandler#read()
     */
    @Override
    public Object read() throws TVCException {
        // Returning null matches the StorageHandler contract for "no object stored".
        return null; // Nothing is saved, so nothing can be read.
    }
    
    /* (non-Javadoc)
     * @see com.lantato.tvc.core.util.store.StorageHandler#store(java.lang.Object)
     */
    @Override
    public void store(Object object) throws TVCException {
        // Do nothing.
    }
    
}
