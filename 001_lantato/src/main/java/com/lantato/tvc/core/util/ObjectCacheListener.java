package com.lantato.tvc.core.util;

/**
 * Implementations of this interface may listen to various events
 * within an {@link ObjectCache}.
 */
public interface ObjectCacheListener {

    /** This method is called when a cache is being cleared */
    void cacheWasCleared(ObjectCache<?,?> cache);
    
}
