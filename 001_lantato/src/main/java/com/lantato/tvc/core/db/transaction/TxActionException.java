package com.lantato.tvc.core.db.transaction;

/**
 * This exception is thrown by method {@link TxContext#doCloned(TxAction)} whenever the action 
 * threw an exception.
 */
public class TxActionException extends TxException {
    private static final long serialVersionUID = 1L;

    public TxActionException() {
        super();
    }

    /**
     * Wraps the exception thrown by the action; the cause holds the original.
     */
    public TxActionException(Exception rootCause) {
        super(rootCause);
    }

    public TxActionException(String message, Exception rootCause) {
        super(message, rootCause);
    }


}
