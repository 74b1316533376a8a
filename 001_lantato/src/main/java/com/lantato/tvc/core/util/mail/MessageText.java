/*
 * Builds a mail body in a StringBuilder and records whether it is plain text or HTML. That type
 * decides both the MIME type getType reports and the line break addNewLine appends. Only the
 * private constructor sets the type, through htmlMessage, plainTextMessage or the one-argument
 * constructor, so it cannot change afterwards.
 */
package com.lantato.tvc.core.util.mail;

public class MessageText {
    private final StringBuilder text;
    public static final int TYPE_PLAIN = 1;
    public static final int TYPE_HTML  = 2;
    /**
     * Stays 0 after the public no-arg constructor; every value other than TYPE_HTML counts as
     * plain text, so such an instance reports text/plain.
     */
    private int type;

    public MessageText() {
        this.text = new StringBuilder();
    }
    public MessageText(String text) {
        this(text, TYPE_PLAIN);
    }
    private MessageText(String text, int type) {
        this();
        addText(text);
        setType(type);
    }

    /**
     * Null is skipped, so new MessageText(null) yields an empty body rather than the four
     * characters that StringBuilder.append would add for a null String.
     */
    public void addText(String text) {
        if (text != null) {
            this.text.append(text);
        }
    }

    public void clear() {
        text.setLength(0);
    }

    public int size() {
        return text.length();
    }

    public boolean isEmpty() {
        return size() == 0;
    }

    /**
     * Plain text gets CRLF, while HTML gets a br tag, because line breaks in HTML source are not
     * rendered.
     */
    public void addNewLine() {
        if (isTypeTextPlain()) {
            text.append("\r\n");
        } else {
            text.append("<br>");
        }
    }

    public String getType() {
        if (type == TYPE_HTML) {
            return "text/html";
        }

        return "text/plain";
    }

    public String getText() {
        return text.toString();
    }

    public boolean isTypeTextPlain() {
        return (type != TYPE_HTML);
    }

    public boolean isTypeHtml() {
        return (type == TYPE_HTML);
    }

    public static MessageText htmlMessage(String message) {
        return new MessageText(message, TYPE_HTML);
    }

    public static MessageText plainTextMessage(String message) {
        return new MessageText(message, TYPE_PLAIN);
    }

    private void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return this.text.toString();
    }
}
