package com.lantato.tvc.core.db.transaction;

/**
 * This exception indicates some assertion error in the context of transaction management.
 */
public class TxAssertionError extends Error {
    /**
     * An Error rather than an exception, so ordinary catch blocks for Exception do not swallow it.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Constructs a new exception with null as its detail message. 
     */
    TxAssertionError() {
        super();
    }

    /**
     * Constructs a new exception with the specified detail message.
     * 
     * @param s the detail message. The detail message is saved for later 
     * retrieval by the {@link #getMessage()} method.
     */
    TxAssertionError(String s) {
        super(s);
    }
}
