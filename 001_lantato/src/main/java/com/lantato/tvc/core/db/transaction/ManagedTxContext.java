package com.lantato.tvc.core.db.transaction;

import matrix.db.Context;

interface ManagedTxContext extends TxContext {

    /**
     * Sets the Context used as the source for the lazily created one; must be called before use.
     */
    public void init(Context template) throws TxException;
    
    /**
     * Destroys this context, terminating any ongoing transaction and releasing any allocated resources.
     * Once the context is destroyed, any operation on the context is undefined.
     */
    public void destroy();
}
