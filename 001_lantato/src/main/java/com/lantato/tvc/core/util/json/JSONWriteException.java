package com.lantato.tvc.core.util.json;

import java.io.IOException;

/**
 * Class used to indicate JSON writer error.
 */
public class JSONWriteException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * Unchecked wrapper so the fluent JSONWriter methods need no throws clauses.
     */
    public JSONWriteException(IOException e) {
        super(e);
    }
}
