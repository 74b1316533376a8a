package com.lantato.tvc.core.db.transaction;

import com.lantato.tvc.core.TVCException;

import matrix.db.Context;

/**
 * This interface defines a provider for {@link matrix.db.Context} instances.
 */
public interface ContextProvider {

    /**
     * Supplies the Context to work with, or throws TVCException if none can be obtained.
     */
    Context getContext() throws TVCException;
}
