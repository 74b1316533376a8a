package com.lantato.tvc.core.xml.ajax.cache;

import com.lantato.tvc.core.xml.ajax.descriptor.ServiceDescriptor;

/**
 * Hands out service instances whose lifetime follows the scope of each service descriptor.
 */
public interface Cache {

    /**
     * Retrieves the corresponding instance for a service configuration.
     * If no instance exists, one is created and cached with the appropriate scope.
     */
    public Object getServiceInstance(ServiceDescriptor service) throws CacheException;
}
