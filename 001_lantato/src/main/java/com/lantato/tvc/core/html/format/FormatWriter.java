/*
 * Writes text and markup to an HtmlWriter, passing each piece of text through a chain of Formatter
 * objects and, when a limit is set, cutting visible text at maxLength with a trailing "...".
 * addText hands text to the formatter at index formatter, which calls back into addText to reach
 * the next one; once every formatter has run, the text is written. Trailing whitespace is held
 * back until more output follows, so it never comes just before the ellipsis. The StringBuffer
 * constructors write into a private TextWriter that keeps only text and line breaks.
 */
package com.lantato.tvc.core.html.format;

import com.lantato.tvc.core.html.HtmlComponent;
import com.lantato.tvc.core.html.io.HtmlWriter;
import com.lantato.tvc.core.html.io.ScriptWriter;

import java.io.IOException;

public class FormatWriter {
    
    /**
     * A maxLength of this value, or any negative value, means no length limit.
     */
    public static final int UNBOUND = 0;
    
    private static final Formatter[] NO_FORMATTERS = new Formatter[0];
    
    private final HtmlWriter out;
    private final Formatter[] formatters;
    /**
     * Index of the next formatter to run for the addText call in progress; it equals
     * formatters.length when the text is ready to be written.
     */
    private int formatter;
    /**
     * Characters of text counted so far, held-back whitespace included; set to maxLength once the
     * text is cut.
     */
    private int length;
    private final int maxLength;
    /**
     * True once the ellipsis has been written, so it is written only once until reset.
     */
    private boolean ellipses;
    /**
     * Trailing whitespace not yet written; created only when a length limit is set, so it stays
     * null when unbounded.
     */
    private StringBuilder whitespace;
    /**
     * Depth of open "a" elements, read by isLink.
     */
    private int link;
    
    public FormatWriter(StringBuffer text, Formatter[] formatters) {
        this(text, formatters, UNBOUND);
    }
    
    public FormatWriter(StringBuffer text, Formatter[] formatters, int maxLength) {
        this(new TextWriter(text), formatters, maxLength);
    }
    
    public FormatWriter(HtmlWriter out, Formatter[] formatters) {
        this(out, formatters, UNBOUND);
    }
    
    public FormatWriter(HtmlWriter out, Formatter[] formatters, int maxLength) {
        if (out == null) {
            throw new NullPointerException();
        }
        
        this.out = out;
        
        if (formatters == null) {
            formatters = NO_FORMATTERS;
        }
        this.formatters = formatters;

        if (maxLength < 0) {
            maxLength = UNBOUND;
        }
        this.maxLength = maxLength;
        
        if (maxLength > UNBOUND) {
            whitespace = new StringBuilder();
        }
    }
    
    /**
     * Clears the counters so new text can be written; the writer and formatters stay the same.
     */
    public void reset() {
        this.link = 0;
        this.length = 0;
        this.ellipses = false;
        if (whitespace != null) {
            whitespace.setLength(0);
        }
    }
    
    public boolean isTextLengthUnbound() {
        return maxLength == UNBOUND;
    }
    
    public boolean isTextFilled() {
        return maxLength != UNBOUND && (length >= maxLength);
    }

    /**
     * Attribute calls go straight to the writer without flushing held whitespace, so they apply to
     * the element just started.
     */
    public FormatWriter addAttribute(String name, String value) {
        out.addAttribute(name, value);
        return this;
    }

    public FormatWriter addAttribute(String name, int value) {
        out.addAttribute(name, value);
        return this;
    }

    public FormatWriter addAttribute(String name, double value) {
        out.addAttribute(name, value);
        return this;
    }

    public FormatWriter addAttribute(String name, boolean value) {
        out.addAttribute(name, value);
        return this;
    }
    
    /**
     * Drops pending whitespace so no space appears before the "...".
     */
    private void writeEllipses() {
        if (!ellipses) {
            if (whitespace != null && whitespace.length() > 0) {
                whitespace.setLength(0);
            }
            out.addText("...");
            ellipses = true;
        }
    }
    
    private void flushWhitespace() {
        if (whitespace != null && whitespace.length() > 0) {
            out.addText(whitespace.toString());
            whitespace.setLength(0);
        }
    }
    
    public FormatWriter addText(String text) {
        // Every formatter has been applied, so the text itself is written.
        if (formatter == formatters.length) {
            if (isTextLengthUnbound()) {
                out.addText(text);
            }
            else if (isTextFilled()) {
                writeEllipses();
            }
            else {
                // Text overruns the limit: cut at the space left, then back up over whitespace so
                // the cut does not end in a space. Example: maxLength 10, length 6, text "abc
                // def": avail is 4, charAt(3) is a space, so cut becomes 3 and "abc..." is
                // written.
                int len = text.length();
                int avail = maxLength - length;
                if (len > avail) {
                    int cut = avail;
                    while (cut > 0 && Character.isWhitespace(text.charAt(cut - 1))) {
                        cut--;
                    }
                    // If only whitespace fits, nothing of this text is written, only the ellipsis.
                    if (cut > 0) {
                        flushWhitespace();
                        out.addText(text.substring(0, cut));
                    }
                    // Marks the limit as reached so later calls take the isTextFilled branch.
                    length = maxLength;
                    writeEllipses();
                }
                else {
                    // Text fits: its trailing whitespace is kept in whitespace and written only
                    // when later text or a tag follows, or at finish.
                    int nowhite = len;
                    while (nowhite > 0 && Character.isWhitespace(text.charAt(nowhite - 1))) {
                        nowhite--;
                    }
                    if (nowhite == 0) {
                        whitespace.append(text);
                    }
                    else if (nowhite < len) {
                        flushWhitespace();
                        out.addText(text.substring(0, nowhite));
                        whitespace.append(text.substring(nowhite));
                    }
                    else {
                        flushWhitespace();
                        out.addText(text);
                    }
                    // The full length is counted, whitespace included.
                    length += len;
                }
            }
        }
        else {
            // Passes text to the current formatter with the index moved on, so its own addText
            // calls reach the next formatter; finally restores the index even if the formatter
            // throws.
            try {
                Formatter current = formatters[formatter];
                formatter++;
                current.format(text, this);
            }
            finally {
                formatter--;
            }
        }
        return this;
    }

    /**
     * Pending whitespace is written before the tag.
     */
    public FormatWriter startElement(String elementName) {
        flushWhitespace();
        if ("a".equalsIgnoreCase(elementName)) {
            link++;
        }
        out.startElement(elementName);
        return this;
    }

    public FormatWriter endElement(String elementName) {
        flushWhitespace();
        // The guard keeps link from going below zero on an unmatched end tag.
        if ("a".equalsIgnoreCase(elementName) && link > 0) {
            link--;
        }
        out.endElement(elementName);
        return this;
    }
    
    /**
     * Writes any whitespace still held back, then finishes the writer.
     */
    public void finish() {
        flushWhitespace();
        out.finish();
    }
    
    public boolean wasTruncated() {
        return ellipses;
    }
    
    public boolean isLink() {
        return link > 0;
    }
    
    /**
     * Plain-text HtmlWriter over a StringBuffer: text is appended, br becomes one newline and p
     * two, and attributes and end tags are dropped. Calls other than these and finish throw
     * InternalError.
     */
    private static class TextWriter implements HtmlWriter {
        
        private final StringBuffer buf;
        
        public TextWriter(StringBuffer buf) {
            if (buf == null) {
                throw new NullPointerException();
            }
            this.buf = buf;
        }

        @Override
        public HtmlWriter startElement(String elementName) {
            // Element names are matched ignoring case.
            elementName = elementName.toLowerCase();
            if ("br".equals(elementName)) {
                buf.append("\n");
            }
            if ("p".equals(elementName)) {
                buf.append("\n\n");
            }
            return this;
        }

        @Override
        public HtmlWriter endElement(String elementName) {
            return this;
        }

        @Override
        public HtmlWriter addAttribute(String name, String value) {
            return this;
        }

        @Override
        public HtmlWriter addAttribute(String name, int value) {
            return this;
        }

        @Override
        public HtmlWriter addAttribute(String name, long value) {
            return this;
        }

        @Override
        public HtmlWriter addAttribute(String name, double value) {
            return this;
        }

        @Override
        public HtmlWriter addAttribute(String name, boolean value) {
            return this;
        }

        @Override
        public HtmlWriter addText(String text) {
            buf.append(text);
            return this;
        }

        @Override
        public void finish() {
            // Do nothing.
        }

        @Override
        public ScriptWriter addScript() {
            throw new InternalError("Not implemented");
        }

        @Override
        public HtmlWriter addText(String text, boolean escape) {
            throw new InternalError("Not implemented");
        }

        @Override
        public HtmlWriter add(HtmlComponent component) {
            throw new InternalError("Not implemented");
        }

        @Override
        public HtmlWriter addAttribute(String name) {
            throw new InternalError("Not implemented");
        }

        @Override
        public HtmlWriter addAttribute(String name, String value, boolean escape) {
            throw new InternalError("Not implemented");
        }

        @Override
        public String getActiveElementName() {
            throw new InternalError("Not implemented");
        }

        @Override
        public boolean getAlwaysQuoteAttributeValues() {
            throw new InternalError("Not implemented");
        }

        @Override
        public IOException getException() {
            throw new InternalError("Not implemented");
        }

        @Override
        public boolean hasException() {
            throw new InternalError("Not implemented");
        }

        @Override
        public boolean isElementActive() {
            throw new InternalError("Not implemented");
        }

        @Override
        public boolean isElementActive(String elementName) {
            throw new InternalError("Not implemented");
        }

        @Override
        public void reuse() {
            throw new InternalError("Not implemented");
        }

        @Override
        public void setAlwaysQuoteAttributeValues(boolean flag) {
            throw new InternalError("Not implemented");
        }

        @Override
        public HtmlWriter addDocType() {
            throw new InternalError("Not implemented");
        }

        @Override
        public HtmlWriter addDocType(String text) {
            throw new InternalError("Not implemented");
        }

        @Override
        public void flushAndClose() throws IOException {
            throw new InternalError("Not implemented");
        }
    }

}
