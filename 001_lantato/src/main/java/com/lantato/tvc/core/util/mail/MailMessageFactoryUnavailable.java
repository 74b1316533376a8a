/*
 * Signals that MailMessageFactory could not instantiate either a configured or a default factory;
 * it carries only a text message.
 */
package com.lantato.tvc.core.util.mail;

import com.lantato.tvc.core.TVCException;

public class MailMessageFactoryUnavailable extends TVCException {
    private static final long serialVersionUID = 1L;

    public MailMessageFactoryUnavailable(String msg) {
        super(msg);
    }

}
