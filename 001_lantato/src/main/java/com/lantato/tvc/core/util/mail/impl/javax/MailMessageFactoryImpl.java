/*
 * Hands out JavaMail-based messages: each newMessage call returns a new MailMessageImpl from this
 * package.
 */
package com.lantato.tvc.core.util.mail.impl.javax;

import com.lantato.tvc.core.util.mail.MailMessage;
import com.lantato.tvc.core.util.mail.MailMessageFactory;

public class MailMessageFactoryImpl extends MailMessageFactory {

  /**
   * Constructor.
   */
  public MailMessageFactoryImpl() {
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public MailMessage newMessage() {
    // Unqualified, this resolves to the javax package's MailMessageImpl, not the commons one.
    return new MailMessageImpl();
  }
}
