package com.lantato.tvc.core.util.mail.impl.commons;

import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;

import java.io.UnsupportedEncodingException;

import javax.mail.internet.MimeUtility;

/**
 * Class for representing a full SMTP header, or just parts of it
 * by using the various methods.
 * <p>
 * The main purpose of this class is to provide a simple way to
 * build Mime 1.0 header(s). It lacks *MANY* features an ( especially )
 * should not be used for building real mail clients. 
 */
public class SMTPHeader {

  /* Our logger */
  private static final Logger logger = Logger.getLogger(SMTPHeader.class);

  /* Line break */
  private static final char[] CRLF = new char[] { '\r', '\n' };

  /**
   * From and subject are fixed at construction; recipients and extra fields build up through the
   * add methods.
   */
  private final String fromAddress;
  private final String fromName;
  private final String subject;
  private final StringBuffer headerFields;
  /**
   * Recipient buffers stay null until the first non-blank address, which getHeaderString uses to
   * tell whether a line is needed.
   */
  private StringBuffer to;
  private StringBuffer cc;
  private StringBuffer bcc;

  public SMTPHeader(final String fromAddress, final String fromName, final String subject) {
    // Fixed header fields
    this.fromAddress = fromAddress;
    this.fromName = fromName;
    this.subject = subject;

    // Additional header fields
    this.headerFields = new StringBuffer();
  }

  /**
   * Add a user defined header field.
   *
   * @param headerField Header field
   * @param value Header value
   */
  public void addHeaderField(final String headerField, final String value) {
    // Fields are appended in call order and never replaced, so adding the same field twice writes
    // two lines.
    headerFields.append(headerField);
    headerFields.append(": ");
    headerFields.append(value);
    headerFields.append(CRLF);
  }

  /**
   * Add recipient address.
   *
   * @param recipient e-mail address
   */
  public void addTo(final String recipient) {
    to = addAddress(to, recipient);
  }

  /**
   * Add carbon copy address.
   *
   * @param recipient e-mail address
   */
  public void addCC(final String recipient) {
    cc = addAddress(cc, recipient);
  }

  /**
   * Add blind carbon copy address.
   *
   * @param address e-mail address
   */
  public void addBCC(final String address) {
    bcc = addAddress(bcc, address);
  }

  /**
   * Set mime version.
   *
   * @param mimeVersion Mime version. 
   */
  public void setMimeVersion(final String mimeVersion) {
    addHeaderField("Mime-Version", mimeVersion);
  }

  /**
   * Set mime boundary, with multipart/mixed.
   *
   * @param mimeBoundary
   */
  public void setMultipartMixed(final String mimeBoundary) {
    setContentType("multipart/mixed; boundary=\"" + mimeBoundary + "\"");
  }

  /**
   * Set content type.
   *
   * @param contentType Content type.
   */
  public void setContentType(final String contentType) {
    addHeaderField("Content-Type", contentType);
  }

  /**
   * Add the given address
   * @param appendTo Buffer to append to
   * @param address e-mail address
   */
  private StringBuffer addAddress(StringBuffer appendTo, final String address) {

    // Blank or empty addresses are skipped, so a list of only blanks leaves the buffer null.
    if (!StringUtils.isOnlyWhitespaceOrEmpty(address)) {

      // Initialize first address
      if (appendTo == null) {
        // The first address starts the buffer; later ones are joined with ", ".
        appendTo = new StringBuffer();
      } else {
        // Append to current list of e-mail recipients
        appendTo.append(", ");
      }

      // Encode address
      try {
        appendTo.append(MimeUtility.encodeText(address));
      } catch (final UnsupportedEncodingException e) {
        logger.debug("Failed to encodeText", e);
        // If encoding fails the raw address is used so the recipient is still listed.
        appendTo.append(address);
      }
    }
    return appendTo;
  }

  /**
   * Return the built HEADER string. This is MIME header format that
   * you may also use for other purposes.
   *
   * @return Returns the SMTP header as a raw <code>String</code> you
   *  may print to a writer of your choice.
   * @throws UnsupportedEncodingException
   */
  public String getHeaderString() throws UnsupportedEncodingException {

    /*
      From: (name) <(e-mail)>
      To: 
      Cc: (optional)
      Bcc: (optional)
      Subject: (optional)
     */
    final StringBuffer header = new StringBuffer();

    // Add declarations
    if (headerFields.length() > 0) {
      // Extra fields, Mime-Version and Content-Type come before From in the output.
      header.append(headerFields.toString());
    }

    // Add From: name <address>
    header.append("From: ");
    boolean nameAdded = false;
    // The name is written only when it encodes; otherwise From holds just the address without
    // angle brackets.
    if (!StringUtils.isOnlyWhitespaceOrEmpty(fromName)) {
      try {
        header.append(MimeUtility.encodeText(fromName));
        nameAdded = true;
      } catch (final UnsupportedEncodingException e) {
        // Ignore
      }
    }
    if (nameAdded) {
      header.append(" <");
    }
    header.append(fromAddress);
    if (nameAdded) {
      header.append(" >");
    }
    header.append(CRLF);

    // To is required; Cc, Bcc and Subject are written only inside this branch, after To.
    if (to != null) {

      // Add To: field
      header.append("To: ");
      header.append(to.toString());
      header.append(CRLF);

      // Add CC: field
      if (cc != null) {
        header.append("Cc: ");
        header.append(cc.toString());
        header.append(CRLF);
      }

      // Add BCC: field
      if (bcc != null) {
        header.append("Bcc: ");
        header.append(bcc.toString());
        header.append(CRLF);
      }

      // Add subject
      if (subject != null) {
        header.append("Subject: ");
        header.append(MimeUtility.encodeText(subject));
        header.append(CRLF);
      }

    } else {
      // Thrown when no usable To address was added.
      throw new NullPointerException("To: field is missing");
    }

    return header.toString();
  }
}
