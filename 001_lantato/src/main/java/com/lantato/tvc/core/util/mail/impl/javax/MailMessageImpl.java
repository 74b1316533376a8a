package com.lantato.tvc.core.util.mail.impl.javax;

import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.util.mail.Address;
import com.lantato.tvc.core.util.mail.Attachment;
import com.lantato.tvc.core.util.mail.DeliveryException;
import com.lantato.tvc.core.util.mail.MessageText;
import com.lantato.tvc.core.util.mail.impl.AbstractMessage;
import com.lantato.tvc.log4j.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Implementation using JavaMail
 * <p>
 * For this to work you need the 'mail.jar' and 'activation.jar' from the
 * Java EE SDK.
 */
public class MailMessageImpl extends AbstractMessage {

  /* Our local logger for this class */
  private static final Logger logger = Logger.getLogger(MailMessageFactoryImpl.class);

  /* User defined headers */
  private final Map<String, String> headers;

  /**
   * Constructor. Use factory to create this object instead.
   */
  public MailMessageImpl() {
    // Headers are kept by key, so setting the same key twice keeps only the last value.
    this.headers = new HashMap<String, String>();
  }

  /**
   * Set (or reset) a header field.
   *
   * @param key Key
   * @param value Value. If <code>null</code> a previous field with this key
   *     will be removed.
   */
  @Override
  public void setHeader(final String key, final String value) {
    // A null key is ignored rather than stored.
    if (key != null) {
      if (value == null) {
        headers.remove(key);
      } else {
        headers.put(key, value);
      }
    }
  }

  /**
   * Sends the message.
   */
  @Override
  public void send()
  throws DeliveryException {

    if (logger.isDebugEnabled()) {
      logger.debug(String.format("About to send mail message [host=%s, port=%d, from=%s]",
          getSmtpHost(), getSmtpPort(), getFromAddress()));
    }

    try {
      // Every failure, including session and address errors, is logged and wrapped as a
      // DeliveryException.
      sendImpl(getSession(getSmtpHost(), getSmtpPort()));
    } catch (final Exception e) {
      logger.error("Unable to send mail", e);
      throw new DeliveryException(e);
    }
  }

  private void sendImpl(final Session session)
  throws IOException, UnsupportedEncodingException, MessagingException {
    final Message message = new MimeMessage(session);

    // Add additional headers
    Map.Entry<String, String> entry;
    // User headers go first, so the priority headers below overwrite an X-Priority or Importance
    // key set here.
    for (final Iterator<Map.Entry<String, String>> iter = headers.entrySet().iterator(); iter.hasNext();) {
      entry = iter.next();
      message.setHeader(entry.getKey(), entry.getValue());
    }

    // Priority
    switch (getPriority()) {
      case Low:
        message.setHeader("X-Priority", "5");
        message.setHeader("Importance", "low");
        break;

      case Normal:
        message.setHeader("X-Priority", "3");
        message.setHeader("Importance", "normal");
        break;

      case High:
        message.setHeader("X-Priority", "1");
        message.setHeader("Importance", "high");
        break;

      default:
        break;
    }

    // From
    message.setFrom(toAddress(getFromAddress()));

    // Recipients
    add(message, getToAddresses(), Message.RecipientType.TO);
    add(message, getCCAddresses(), Message.RecipientType.CC);
    // BCC recipients are passed to JavaMail, which receives them as recipients of the message.
    add(message, getBCCAddresses(), Message.RecipientType.BCC);

    // Subject
    final String subject = getSubject();
    if (subject != null) {
      message.setSubject(subject);
    }

    // Create and fill message. This message contains a "Multiplart/Mixed"
    // message.
    final Multipart mpRoot = new MimeMultipart();

    // Build message parts. A single message is just added as-is. Multiple
    // messages are wrapped in "Content-Type: multipart/alternative" and
    // then added.
    final int count = getMessageCount();
    // One text goes straight into the mixed root; two or more are grouped as alternatives in one
    // nested part.
    if (count == 1) {
      // Add text/html message
      final Iterator<MessageText> it = getMessages();
      if (it.hasNext()) {
        final BodyPart bodyPart = toBodyPart(it.next());
        // A text whose content is null gives no part and is skipped.
        if (bodyPart != null) {
          mpRoot.addBodyPart(bodyPart);
        }
      }

    } else if (count > 1) {

      // Add both text and HTML data
      final MimeMultipart msgParts = new MimeMultipart("alternative");

      for (final Iterator<MessageText> it = getMessages(); it.hasNext();) {
        final BodyPart bodyPart = toBodyPart(it.next());
        if (bodyPart != null) {
          msgParts.addBodyPart(bodyPart);
        }
      }

      // If every text was null, no empty alternative part is added.
      if (msgParts.getCount() > 0) {
        // Create the content part
        final MimeBodyPart contentPartRoot = new MimeBodyPart();
        contentPartRoot.setContent(msgParts);

        // Add message to root multipart
        mpRoot.addBodyPart(contentPartRoot);
      }

    } else {
      // With no texts the root holds only attachments, if any.
      logger.info("No messages added!");
    }

    // Add attachments
    MimeBodyPart part = null;
    DataSource dataSource = null;
    for (final Iterator<Attachment> it = getAttachments(); it.hasNext();) {
      final Attachment attachment = it.next();

      if (logger.isDebugEnabled()) {
        logger.debug("    Adding attachment [name="
            + attachment.getName()
            + ", type="
            + attachment.getContentType() + "]");
      }

      part = new MimeBodyPart();
      dataSource = new AttachmentDataSource(attachment);
      // Each attachment is streamed through its own data source when the message is written.
      part.setDisposition("attachment");
      part.setDataHandler(new DataHandler(dataSource));
      part.setFileName(attachment.getName());

      mpRoot.addBodyPart(part);
    }

    // Apply content to message
    message.setContent(mpRoot);

    // Send it
    if (logger.isDebugEnabled()) {
      logger.debug("    Sending message...");
    }
    // Transport.send uses the session's host and port and connects, sends and closes in one call.
    Transport.send(message);
  }

  /**
   * Convert message text to body part.
   *
   * @param messageText Message
   */
  private static BodyPart toBodyPart(final MessageText messageText)
  throws MessagingException {

    final String text = messageText.getText();
    if (text != null) {
      final String type = messageText.getType();
      final BodyPart messageBodyPart = new MimeBodyPart();
      // A null or text/plain type uses setText; any other type is sent with the system encoding as
      // its charset.
      if ((type == null) || "text/plain".equals(type)) {
        // Add just text content
        if (logger.isDebugEnabled()) {
          logger.debug("    Adding text message...");
        }
        messageBodyPart.setText(text);

      } else {
        // Add content besides text
        if (logger.isDebugEnabled()) {
          logger.debug("    Adding message [type=" + type + "]");
        }
        messageBodyPart.setContent(text, String.format(
            "%s;charset=%s",
            type,
            TVCSystem.getInstance().getEncoding()));
      }
      return messageBodyPart;
    }

    // Null tells the caller to leave this text out.
    return null;
  }

  /**
   * Add all recipients to the given message
   * @param message
   * @throws UnsupportedEncodingException
   * @throws MessagingException
   */
  private static void add(final Message message,
      final Iterator<Address> recipients, final Message.RecipientType type)
  throws UnsupportedEncodingException, MessagingException {

    Address address = null;
    while (recipients.hasNext()) {
      address = recipients.next();
      if (logger.isDebugEnabled()) {
        logger.debug(String.format("    Adding %s recipient: '%s'",
            type.toString(), address.getAddress()));
      }
      // Each address is converted on its own, so one bad address stops the whole send.
      message.addRecipient(type, toAddress(address));
    }
  }

  /**
   * Convert commons address to javax addresss.
   *
   * @param address Address
   * @throws UnsupportedEncodingException
   * @throws AddressException 
   */
  private static InternetAddress toAddress(final Address address)
  throws UnsupportedEncodingException, AddressException {

    // A null or blank address fails at once instead of producing an empty recipient.
    if (address == null) {
      throw new NullPointerException("Address is null");
    }

    if (StringUtils.isOnlyWhitespaceOrEmpty(address.getAddress())) {
      throw new AddressException("No email address specified!");
    }

    // The name form is used only when a name exists; that constructor can throw
    // UnsupportedEncodingException.
    if (address.getName() != null) {
      return new InternetAddress(address.getAddress(), address.getName());
    } else {
      return new InternetAddress(address.getAddress());
    }
  }

  /**
   * Get a JavaMail Session instance.
   *
   * @param smtpHost SMTP host
   * @param smtpPort SMTP port
   * @return Session instance
   */
  private static Session getSession(final String smtpHost, final int smtpPort) {

    // Setup mail server and port
    final Properties props = new Properties();
    // Host and port are set only when given, so JavaMail's defaults apply otherwise; port 0 or
    // below is left out.
    if (smtpHost != null) {
      props.put("mail.smtp.host", smtpHost);
    }
    if (smtpPort > 0) {
      props.put("mail.smtp.port", Integer.toString(smtpPort));
    }

    // No authenticator is given, so the session cannot log in to the server.
    return Session.getInstance(props, null);
  }

  /**
   * Interface between attachment and JavaMail.
   */
  private static class AttachmentDataSource implements DataSource {

    /* Attachement */
    private final Attachment attachment;

    /**
     * Private constructor.
     * 
     * @param attachment
     */
    private AttachmentDataSource(final Attachment attachment) {
      this.attachment = attachment;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getContentType() {
      return attachment.getContentType();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public InputStream getInputStream()
    throws IOException {
      // The stream comes straight from the attachment each time JavaMail asks for it.
      return attachment.getInputStream();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName() {
      return attachment.getName();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public OutputStream getOutputStream()
    throws IOException {
      // This source is read-only; JavaMail only reads attachments when sending.
      throw new IOException("getOutputStream() is not possible to do on this DataSource");
    }
  }
}
