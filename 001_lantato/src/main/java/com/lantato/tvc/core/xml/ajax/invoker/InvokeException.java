/*
 * Checked exception for a failed service call; every constructor hands its arguments unchanged to
 * the matching TVCException constructor, so a message, a root cause and a message key with
 * arguments can be combined.
 */
package com.lantato.tvc.core.xml.ajax.invoker;

import com.lantato.tvc.core.TVCException;

/**
 * A checked exception that can be thrown when invoking services.
 *
 */
public class InvokeException extends TVCException {
    private static final long serialVersionUID = 1L;

    public InvokeException() {
        super();
    }

    public InvokeException(Exception rootCause) {
        super(rootCause);
    }

    /**
     * The invoker uses this form with keys such as the no-such-method error, giving the method and
     * service names as messageArgs.
     */
    public InvokeException(String message, Exception rootCause, String messageKey, Object[] messageArgs) {
        super(message, rootCause, messageKey, messageArgs);
    }

    public InvokeException(String message, Exception rootCause) {
        super(message, rootCause);
    }

    public InvokeException(String message, String messageKey, Object[] messageArgs) {
        super(message, messageKey, messageArgs);
    }

    public InvokeException(String message, String messageKey) {
        super(message, messageKey);
    }

    public InvokeException(String message) {
        super(message);
    }
}
