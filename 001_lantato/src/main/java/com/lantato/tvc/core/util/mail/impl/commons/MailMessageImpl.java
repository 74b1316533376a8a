package com.lantato.tvc.core.util.mail.impl.commons;

import com.lantato.tvc.commons.net.smtp.SMTPClient;
import com.lantato.tvc.commons.net.smtp.SMTPReply;
import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.util.mail.Address;
import com.lantato.tvc.core.util.mail.Attachment;
import com.lantato.tvc.core.util.mail.DeliveryException;
import com.lantato.tvc.core.util.mail.MessageText;
import com.lantato.tvc.core.util.mail.impl.AbstractMessage;
import com.lantato.tvc.core.util.mail.impl.commons.io.Base64Writer;
import com.lantato.tvc.log4j.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.mail.internet.MimeUtility;

/**
 * Writes the MIME message by hand: header block, the base64 text parts (two or more in one
 * multipart/alternative part), base64 attachment parts, then the closing boundary, all in one
 * multipart/mixed body.
 */
public class MailMessageImpl extends AbstractMessage {

  /* Our local logger for this class */
  private static final Logger logger = Logger.getLogger(MailMessageImpl.class);

  /* Recipient types */
  private static final int TO = 0;
  /**
   * Only TO, CC and BCC are accepted by addAddresses; any other value makes it throw.
   */
  private static final int CC = 1;
  private static final int BCC = 2;

  /* Line break */
  private static final char[] CRLF = new char[] { '\r', '\n' };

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
   * Send message.
   */
  @Override
  public void send() throws DeliveryException {

    // A new client per send, so connections are never reused between messages.
    SMTPClient client = new SMTPClient();
    try {

      // Connect to the server
      client.connect(getSmtpHost(), getSmtpPort());

      // Check response code
      if (logger.isDebugEnabled()) {
        logger.debug("Reply code from mail server: " + client.getReplyString());
      }
      int reply = client.getReplyCode();
      // Only a 2xx greeting lets the send go on; any other code ends it before login.
      if (!SMTPReply.isPositiveCompletion(reply)) {
        throw new DeliveryException("Server refused connection to be made [replyCode=" + reply + "]");
      }

      // Send login
      if (!client.login()) {
        throw new DeliveryException("Unable to logon to mail server [server=" + getSmtpHost() + ", port="
            + getSmtpPort() + "]");
      }

      // Set sender and recipients
      Address from = getFromAddress();
      client.setSender(from.getAddress());

      // TO, CC and BCC addresses all go into the envelope; BCC addresses stay out of the header.
      for (int type = TO; type <= BCC; type++) {
        Iterator<Address> addresses = getAddresses(type);
        while (addresses.hasNext()) {
          Address address = addresses.next();
          client.addRecipient(address.getAddress());
        }
      }

      // Prepare for data sending
      Writer writer = client.sendMessageData();
      if (writer == null) {
        logger.warn("Can not send any data?!");
        throw new DeliveryException("Can not send any data?!");
      }

      // Build all headers
      SMTPHeader header = new SMTPHeader(from.getAddress(), from.getName(), getSubject());

      // Add other headers
      Map.Entry<String, String> entry = null;
      for (Iterator<Map.Entry<String, String>> iter = headers.entrySet().iterator(); iter.hasNext();) {
        entry = iter.next();
        header.addHeaderField(entry.getKey(), entry.getValue());
      }

      // Recipients
      addAddresses(header, getToAddresses(), TO);
      addAddresses(header, getCCAddresses(), CC);

      // Multipart mixed boundary
      String boundary = new String(BoundaryGenerator.generateMultipartBoundary(), "US-ASCII");
      header.setMimeVersion("1.0");
      header.setMultipartMixed(boundary);

      // Write header
      writer.write(header.getHeaderString());

      // Write message texts; two or more are alternatives, in a multipart/alternative part
      String textBoundary = boundary;
      if (getMessageCount() > 1) {
        textBoundary = new String(BoundaryGenerator.generateMultipartBoundary(), "US-ASCII");
        writeBoundaryHeader(writer, boundary, "multipart/alternative; boundary=\"" + textBoundary + "\"", "7bit");
      }
      for (Iterator<MessageText> messages = getMessages(); messages.hasNext();) {
        writeMessage(writer, messages.next(), textBoundary);
      }
      if (textBoundary != boundary) {
        writeBoundaryEnd(writer, textBoundary);
      }

      // Write attachments
      Iterator<Attachment> attachments = getAttachments();
      Attachment attachment = null;
      while (attachments.hasNext()) {
        attachment = attachments.next();
        // Every attachment is base64 encoded whatever its content type.
        writeAttachement(writer, boundary, attachment);
      }

      // Write end of boundary
      writeBoundaryEnd(writer, boundary);

      // Flush and close stream to mail server
      writer.flush();
      // Closing the writer ends the DATA stream; completePendingCommand must come after it to read
      // the server's final reply.
      writer.close();

      // Complete the pending processing
      if (!client.completePendingCommand()) {
        throw new DeliveryException("Server did not accept the message [replyCode=" + client.getReplyCode() + "]");
      }

    } catch (IOException ioe) {
      // IO failures are logged and reported to the caller as a DeliveryException.
      logger.warn("Problem to deliver mail", ioe);
      throw new DeliveryException("Problem to deliver mail: " + ioe.getMessage());

    } finally {
      try {
        // Disconnect runs on every path, including after a DeliveryException.
        if (client.isConnected()) {
          client.disconnect();
        }
      } catch (IOException ioe) {
        logger.warn("Problem to disconnect from mail server", ioe);
      }
    }

  }

  private void addAddresses(SMTPHeader header, Iterator<Address> addresses, int type) {

    Address address = null;
    while (addresses.hasNext()) {
      address = addresses.next();

      switch (type) {
        case TO:
          header.addTo(address.getAddress());
          break;

        case CC:
          header.addCC(address.getAddress());
          break;

        case BCC:
          header.addBCC(address.getAddress());
          break;

        default:
          throw new IllegalArgumentException("Invalid type");
      }
    }
  }

  private void writeMessage(Writer writer, MessageText message, String boundary)
  throws IOException {

    // A null or empty text writes no text part, leaving only attachments between the boundaries.
    if ((message != null) && (!message.isEmpty())) {
      
      // Mime charset
      String mimeCharset = MimeUtility.mimeCharset(TVCSystem.getInstance().getEncoding());
      writeBoundaryHeader(writer, boundary, message.getType() + "; charset=\"" + mimeCharset + "\"", "base64");

      Base64Writer b64 = new Base64Writer(writer);
      // The bytes and the declared charset both come from the system encoding, so they stay in
      // step.
      b64.write(message.getText().getBytes(TVCSystem.getInstance().getEncoding()));
      b64.flush();

      // Write ending CRLF
      writer.write(CRLF);
    }
  }

  /**
   * Overload for parts without a file name, so no Content-Disposition line is written.
   */
  private void writeBoundaryHeader(Writer writer, String boundary, String contentType, String transferEncoding)
  throws IOException {
    writeBoundaryHeader(writer, boundary, contentType, transferEncoding, null);
  }

  private void writeBoundaryHeader(Writer writer, String boundary, String contentType,
  String transferEncoding, String fileName)
  throws IOException {
    // Write CR/LF
    writer.write(CRLF);

    // Write boundary declaration
    writer.write("--" + boundary);
    writer.write(CRLF);

    // Write content type
    writer.write("Content-Type: " + contentType);
    writer.write(CRLF);

    // Write transfer encoding type
    writer.write("Content-Transfer-Encoding: " + transferEncoding);
    writer.write(CRLF);

    // Only attachments carry a file name; it is MIME encoded so non-ASCII names survive the
    // header.
    if (fileName != null) {
      // Write file name
      writer.write("Content-Disposition: attachment; filename=\"" + MimeUtility.encodeText(fileName) + "\"");
      writer.write(CRLF);
    }

    // Write blank line
    writer.write(CRLF);
  }

  private void writeBoundaryEnd(Writer writer, String boundary)
  throws IOException {
    writer.write(CRLF);
    // The trailing "--" marks the last boundary, so this must be written only once, after all
    // parts.
    writer.write("--" + boundary + "--");
    writer.write(CRLF);
  }

  private void writeAttachement(Writer writer, String boundary, Attachment attachment)
  throws IOException {

    String contentType = attachment.getContentType();
    String fileName = attachment.getName();
    String transferEncoding = "base64";

    writeBoundaryHeader(writer, boundary, contentType, transferEncoding, fileName);

    // Write Base64 part
    Base64Writer b64 = new Base64Writer(writer);

    InputStream in = attachment.getInputStream();
    int read = 0;
    int tot = 0;
    byte[] chunk = new byte[256];
    // Loops until read returns 0 or -1; tot counts only the bytes actually read.
    while ((read = in.read(chunk)) > 0) {
      tot += read;
      b64.write(chunk, 0, read);
    }
    b64.flush();

    // Write CR/LF
    writer.write(CRLF);

    if (logger.isDebugEnabled()) {
      logger.debug("Wrote " + tot + " bytes for attachment '" + fileName + "'");
    }
  }
}
