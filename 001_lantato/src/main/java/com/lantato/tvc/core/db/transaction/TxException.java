package com.lantato.tvc.core.db.transaction;

import com.lantato.tvc.core.TVCException;

/**
 * This exception is thrown whenever a transactional operation (start, commit, abort, savepoint
 * or context allocation) fails.
 */
public class TxException extends TVCException {
    /**
     * A fixed serial version keeps serialized instances readable while the class's fields stay the
     * same.
     */
    private static final long serialVersionUID = 1L;

    public TxException() {
        super();
    }

    public TxException(String message) {
        super(message);
    }

    /**
     * Wraps the exception that made the operation fail; the root holds the original.
     */
    public TxException(Exception rootCause) {
        super(rootCause);
    }

    public TxException(String message, Exception rootCause) {
        super(message, rootCause);
    }
}
