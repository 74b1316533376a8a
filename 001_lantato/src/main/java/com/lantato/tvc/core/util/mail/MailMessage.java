/*
 * Defines how one mail is composed and sent: SMTP server, sender, recipients grouped by kind,
 * attachments, one or more body texts, subject, extra headers and priority. The int kind constants
 * choose which recipient list the generic addAddress, getAddresses and removeAddresses act on. The
 * To, CC and BCC methods are fixed-kind forms of those same operations. Callers fill the message
 * and then call send, which reports failure as DeliveryException.
 */
package com.lantato.tvc.core.util.mail;

import java.util.Iterator;

public interface MailMessage {
    public static enum Priority {
        Unspecified,
        Low,
        Normal,
        High
    }

    /**
     * Recipient kinds passed as the type argument of addAddress, getAddresses and removeAddresses;
     * AbstractMessage throws IllegalArgumentException for any other value.
     */
    public static final int TYPE_TO =0;
    public static final int TYPE_CC =1;
    public static final int TYPE_BCC=2;

    public void setPriority(Priority priority);

    public void setSmtpHost(String hostname);
    public String getSmtpHost();
    public void setSmtpPort(int port);
    public int getSmtpPort();

    public void setFromAddress(Address address);
    public Address getFromAddress();

    public void addAddress(int type, Address address);
    public Iterator<Address> getAddresses(int type);
    public void removeAddresses();
    public void removeAddresses(int type);

    public void addToAddress(Address address);
    public void addCCAddress(Address address);
    public void addBCCAddress(Address address);

    public Iterator<Address> getToAddresses();
    public Iterator<Address> getCCAddresses();
    public Iterator<Address> getBCCAddresses();

    public void addAttachment(Attachment attachment);
    public Iterator<Attachment> getAttachments();
    public void clearAttachments();
    public int getAttachmentCount();

    public void addMessage(MessageText messageText);
    public Iterator<MessageText> getMessages();
    public int getMessageCount();
    public void clearMessages();

    public void setMessage(MessageText msg);
    public MessageText getMessage();

    /**
     * Deprecated single-body accessors; AbstractMessage forwards them to setMessage and
     * getMessage.
     */
    @Deprecated
    public void setText(MessageText text);
    /** please use getMessage() */
    @Deprecated
    public MessageText getText();

    public String getSubject();
    public void setSubject(String subject);

    public void reuse();
    public void send() throws DeliveryException;

    public void setHeader(String name, String value);
}
