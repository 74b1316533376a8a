/*
 * Exception for failures while resolving or creating cached service instances; every constructor
 * passes its arguments unchanged to TVCException.
 */
package com.lantato.tvc.core.xml.ajax.cache;

import com.lantato.tvc.core.TVCException;

/**
 * Exception thrown when something goes wrong when handling
 * cache objects.
 */
public class CacheException extends TVCException {

    /**
     * Serial version UID
     */
    private static final long serialVersionUID = 1L;

    public CacheException() {
    }

    public CacheException(final Exception rootCause) {
        super(rootCause);

    }

    /**
     * Used by WebAppCache with an error code string such as
     * tvc.core.xml.ajax.cache.error.newInstance and a parameter array holding the scope or the
     * class name that failed.
     */
    public CacheException(final String message, final Exception rootCause, final String code, final Object[] params) {
        super(message, rootCause, code, params);

    }

    public CacheException(final String message, final Exception rootCause) {
        super(message, rootCause);

    }

    public CacheException(final String message, final String code, final Object[] params) {
        super(message, code, params);

    }

    public CacheException(final String message, final String code) {
        super(message, code);

    }

    public CacheException(final String message) {
        super(message);

    }

}
