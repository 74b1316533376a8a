/*
 * IOException that send reports when delivery fails; wrapping another exception copies only its
 * message and drops the cause and its stack trace.
 */
package com.lantato.tvc.core.util.mail;

import java.io.IOException;

public class DeliveryException extends IOException {
    private static final long serialVersionUID = 1L;

    public DeliveryException(Exception e) {
        super(e.getMessage());
    }

    public DeliveryException(String msg) {
        super(msg);
    }

}
