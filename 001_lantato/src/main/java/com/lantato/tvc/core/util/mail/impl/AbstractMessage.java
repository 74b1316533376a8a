/*
 * Holds the state of an outgoing mail message, namely SMTP host and port, sender, recipient lists,
 * attachments, body parts, subject and priority, and leaves only send to subclasses. Recipient and
 * attachment lists are created on first add, and while absent they read as empty iterators or a
 * count of zero. Body parts live in one list created up front, and the first part doubles as the
 * single message of setMessage and getMessage. Getters fall back to defaults: the MX_SMTP_HOST
 * init parameter for the host, port 25 for non-positive ports and Unspecified for priority.
 */
package com.lantato.tvc.core.util.mail.impl;

import com.lantato.tvc.core.db.MxUtils;
import com.lantato.tvc.core.util.IteratorUtils2;
import com.lantato.tvc.core.util.mail.Address;
import com.lantato.tvc.core.util.mail.Attachment;
import com.lantato.tvc.core.util.mail.DeliveryException;
import com.lantato.tvc.core.util.mail.MailMessage;
import com.lantato.tvc.core.util.mail.MessageText;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class AbstractMessage implements MailMessage {
    /**
     * Read once when the class loads and used whenever no host has been set on the instance.
     */
    private static final String DEFAULT_SMTP_HOST =
        MxUtils.getInitParamValue("MX_SMTP_HOST");
    private static final int DEFAULT_SMTP_PORT = 25;

    private String smtpHost;
    /**
     * Left at 0 unless set; any value of 0 or below makes getSmtpPort report the default.
     */
    private int smtpPort;
    private Address from;
    /**
     * The three recipient lists and the attachment list stay null until their first add, so every
     * reader checks for null.
     */
    private List<Address> to;
    private List<Address> cc;
    private List<Address> bcc;
    private List<Attachment> attachments;
    /**
     * Created eagerly, unlike the other lists, so the body-part methods need no null checks.
     */
    private final List<MessageText> messages = new ArrayList<MessageText>();
    private String subject;

    private Priority priority;

    public AbstractMessage() {
    }

    public void setSmtpHost(String smtpHost) { this.smtpHost = smtpHost; }

    /**
     * A null priority, including the initial one, reads as Unspecified.
     */
    public Priority getPriority() {
        if (priority == null) {
            return Priority.Unspecified;
        }
        return priority;
    }

    public void setPriority(Priority priority) {
        this.priority = priority;
    }

    public String getSmtpHost() {
        if (smtpHost != null) {
            return smtpHost;
        }
        return DEFAULT_SMTP_HOST;
    }

    /**
     * For example, setSmtpPort(0) and setSmtpPort(-1) both lead to 25, while 587 is returned as
     * given.
     */
    public int getSmtpPort() {
        if (smtpPort <= 0) {
            return DEFAULT_SMTP_PORT;
        }
        return smtpPort;
    }

    public void setSmtpPort(int smtpPort) { this.smtpPort = smtpPort; }

    public void setFromAddress(Address from) { this.from = from; }

    public Address getFromAddress() { return this.from; }

    /**
     * Dispatches the kind constant to the matching typed add, which creates the list on first use;
     * unknown kinds throw before anything is stored.
     */
    public void addAddress(int type, Address address) {
        switch(type) {
        case TYPE_TO:
            addToAddress(address); break;
        case TYPE_CC:
            addCCAddress(address); break;
        case TYPE_BCC:
            addBCCAddress(address); break;
        default:
            throw new IllegalArgumentException("Unknown type:" + type);
        }
    }

    public void clearAttachments() {
        if (this.attachments != null) {
            this.attachments.clear();
        }
    }

    public Iterator<Address> getAddresses(int type) {
        switch(type) {
        case TYPE_TO:
            return getToAddresses();
        case TYPE_CC:
            return getCCAddresses();
        case TYPE_BCC:
            return getBCCAddresses();
        default:
            throw new IllegalArgumentException("Unknown type:" + type);
        }
    }

    /**
     * Empties the lists but keeps them allocated; lists never created stay null.
     */
    public void removeAddresses() {
        if (this.to != null) {
            this.to.clear();
        }
        if (this.cc != null) {
            this.cc.clear();
        }
        if (this.bcc != null) {
            this.bcc.clear();
        }
    }

    public void removeAddresses(int type) {
        switch(type) {
        case TYPE_TO:
            if (this.to != null) {
                this.to.clear();
            }
            break;
        case TYPE_CC:
            if (this.cc != null) {
                this.cc.clear();
            }
            break;
        case TYPE_BCC:
            if (this.bcc != null) {
                this.bcc.clear();
            }
            break;
        default:
            throw new IllegalArgumentException("Unknown type:" + type);
        }
    }

    /**
     * Null addresses and duplicates are stored as given; no check is made.
     */
    public void addToAddress(Address to) {
        if (this.to == null) {
            this.to = new ArrayList<Address>();
        }
        this.to.add(to);
    }

    public Iterator<Address> getToAddresses() {
        return toIterator(to);
    }

    public void addCCAddress(Address cc) {
        if (this.cc == null) {
            this.cc = new ArrayList<Address>();
        }
        this.cc.add(cc);
    }

    public Iterator<Address> getCCAddresses() {
        return toIterator(cc);
    }

    public void addBCCAddress(Address bcc) {
        if (this.bcc == null) {
            this.bcc = new ArrayList<Address>();
        }
        this.bcc.add(bcc);
    }

    public Iterator<Address> getBCCAddresses() {
        return toIterator(bcc);
    }

    public void addAttachment(Attachment attachment) {
        if (this.attachments == null) {
            this.attachments = new ArrayList<Attachment>();
        }
        this.attachments.add(attachment);
    }

    public Iterator<Attachment> getAttachments() {
        if (this.attachments == null) {
            return IteratorUtils2.emptyIterator();
        }
        return this.attachments.iterator();
    }

    public int getAttachmentCount() {
        return (this.attachments != null ? this.attachments.size() : 0);
    }

    /**
     * A null body is skipped, so setMessage(null) leaves the message with no body at all.
     */
    public void addMessage(MessageText msg) {
        if (msg != null) {
            this.messages.add(msg);
        }
    }

    public void clearMessages() {
        this.messages.clear();
    }

    public Iterator<MessageText> getMessages() {
        return this.messages.iterator();
    }

    public int getMessageCount() {
        return this.messages.size();
    }

    public void setMessage(MessageText msg) {
        this.messages.clear();
        addMessage(msg);
    }

    /**
     * Returns the first body part added, or null when there is none; later parts are reached only
     * through getMessages.
     */
    public MessageText getMessage() {
        if (this.messages.isEmpty()) {
            return null;
        }

        return this.messages.get(0);
    }

    public void setText(MessageText msg) {
        setMessage(msg);
    }

    public MessageText getText() {
        return getMessage();
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    /**
     * Clears the subject, bodies, attachments and all recipients, but keeps SMTP host and port,
     * sender and priority for the next message.
     */
    public void reuse() {
        setSubject(null);
        clearMessages();
        clearAttachments();
        removeAddresses();
    }

    public abstract void send() throws DeliveryException;

    // Private methods

    private static Iterator<Address> toIterator(List<Address> addresses) {
        if (addresses == null || addresses.isEmpty()) {
            return IteratorUtils2.emptyIterator();
        }
        return addresses.iterator();
    }
}
