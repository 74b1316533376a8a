package com.lantato.tvc.core.util.mail.impl.commons;

import com.lantato.tvc.core.util.mail.MailMessage;
import com.lantato.tvc.core.util.mail.MailMessageFactory;

/**
 * Implementation using Commons Net for e-mail delivery.
 */
public class MailMessageFactoryImpl extends MailMessageFactory {

  /**
   * Constructor.
   */
  public MailMessageFactoryImpl() {
  }

  /**
   * Create a new mail message.
   *
   * @return Mail message
   */
  @Override
  public MailMessage newMessage() {
    // Each call returns a new message that sends itself with the SMTP client below, so callers
    // never share header or recipient state.
    return new MailMessageImpl();
  }
}
