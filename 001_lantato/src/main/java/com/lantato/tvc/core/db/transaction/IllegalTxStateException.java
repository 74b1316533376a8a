package com.lantato.tvc.core.db.transaction;

/**
 * This exception indicates some illegal action is being performed on some {@link TxContext} in 
 * consequence of the actions that have been previously performed on the TxContext.
 */
public class IllegalTxStateException extends IllegalStateException {
    /**
     * Unchecked, so callers need not declare it; raised when the context's prior state forbids the
     * call.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Constructs a new exception with null as its detail message. The cause 
     * is not initialized, and may subsequently be initialized by a call to {@link #initCause}.
     */
    public IllegalTxStateException() {
        super();
    }

    /**
     * Constructs a new exception with the specified detail message. The cause 
     * is not initialized, and may subsequently be initialized by a call to {@link #initCause}.
     * 
     * @param s the detail message. The detail message is saved for later 
     * retrieval by the {@link #getMessage()} method.
     */
    public IllegalTxStateException(String s) {
        super(s);
    }
}
