package com.lantato.tvc.core.html.util;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;

/**
 * Turns HTML into plain text. Tags are dropped, BR and P become line breaks, SCRIPT bodies,
 * comments and DOCTYPE are skipped, CDATA content is kept, and entities are expanded.
 */
public class TextParser {

    /**
     * Shared by the static helpers. Sharing it is possible because each parse() call builds its
     * own Context and the only instance field is final.
     */
    private static final TextParser DEFAULT_INSTANCE = new TextParser();
    
    /**
     * When true, each run of whitespace becomes one space, or the line breaks of the BR and P tags
     * in it, and whitespace before the first written char or at the end is dropped.
     */
    private final boolean normalizeSpace;

    public TextParser() {
        this(true);
    }
    
    public TextParser(boolean norm) {
        normalizeSpace = norm;
    }

    public static String parseDefault(String html) {
        return DEFAULT_INSTANCE.parse(html);
    }
    
    public static int parseDefault(Reader html, Writer text) throws IOException {
        return DEFAULT_INSTANCE.parse(html, text);
    }
    
    /**
     * Both null input and an IOException give "", so a caller cannot tell an empty document from a
     * failure.
     */
    public String parse(String html) {
        if (html == null) {
            return "";
        }
        StringWriter sw = new StringWriter();
        try {
            parse(new StringReader(html), sw);
        } 
        catch (IOException ex) {
            return "";
        }
        return sw.toString();
    }
    
    /**
     * Parses the HTML code in the reader.
     * 
     * Please note that this method doesn't validate that the HTML is
     * valid, correctly formatted or has correctly nested elements.
     * 
     * @param html input HTML code
     * @param text output in where the parsed content shall be written
     * @return the number of characters written in text
     * @throws IOException in case an IO exception occurs
     */
    public int parse(Reader html, Writer text) throws IOException {
        Context ctx = new Context(html, text, normalizeSpace);
        // readTag and readEntity return false once the reader hits end of input inside a tag or
        // entity, which ends the loop.
        for (int ch; (ch = ctx.read()) != -1;) {
            if (ch == '<') {
                if (!readTag(ctx)) {
                    break;
                }
            }
            else if (ch == '&') {
                if (!readEntity(ctx)) {
                    break;
                }
            }
            else {
                ctx.write(ch);
            }
        }
        return ctx.getCharCount();
    }

    /**
     * Called after '&' has been consumed. It collects the name up to a terminator and writes its
     * expansion. An unknown name writes nothing, so "&foo;" disappears. A bare "& " keeps the '&'.
     * The return value is false only at end of input.
     */
    private boolean readEntity(Context ctx) throws IOException {
        StringBuffer ent = new StringBuffer(10);
        for (int ch; (ch = ctx.read()) != -1;) {
            if (ch == '&' || ch == '<' || ch == ';' || Character.isWhitespace((char)ch)) {
                if (ent.length() == 0) {
                    ctx.write('&');
                }
                else {
                    Character r = HtmlEntityRefs.expandEntity(ent.toString());
                    if (r != null) {
                        ctx.write(r.charValue());
                    }
                }
                // A terminating '&' or '<' starts the next entity or tag itself, since that char
                // has already been read and cannot be pushed back. For example "&lt&gt" gives
                // "<>".
                if (ch == '&') {
                    return readEntity(ctx);
                }
                if (ch == '<') {
                    return readTag(ctx);
                }
                // A terminating ';' is swallowed, but whitespace is kept so that text around the
                // entity stays separated.
                if (ch != ';') {
                    ctx.write((char)ch);
                }
                return true;
            }
            else {
                ent.append((char)ch);
            }
        }
        // At end of input an unterminated name like "&amp" is still expanded before returning
        // false.
        if (ent.length() == 0) {
            ctx.write('&');
        }
        else {
            Character r = HtmlEntityRefs.expandEntity(ent.toString());
            if (r != null) {
                ctx.write(r.charValue());
            }
        }
        return false;
    }

    /**
     * Called after '<'. It reads the tag name up to whitespace or '>'. A close tag keeps its '/',
     * so "/P" matches nothing and emits nothing.
     */
    private boolean readTag(Context ctx) throws IOException {
        StringBuffer tag = new StringBuffer(10);
        for (int ch; (ch = ctx.read()) != -1;) {
            // The name check below runs after each char is appended, so "!--" is caught even with
            // no whitespace, for example in "<!--x-->".
            if (ch == '>' || Character.isWhitespace((char)ch)) {
                if (ch != '>') {
                    // skip attributes up to the closing '>'
                    int q = 0;
                    // A '>' inside a quoted attribute value does not end the tag. An unclosed
                    // quote consumes the rest of the input.
                    for (; (ch = ctx.read()) != -1;) {
                        if (q != 0) {
                            // parse quoted value
                            if (q == ch) {
                                q = 0;
                            }
                        }
                        else if (ch == '"' || ch == '\'') {
                            q = ch;
                        }
                        else if (ch == '>') {
                            break;
                        }
                    }
                }
                if (equals(tag, "SCRIPT", true)) {
                    // skip stuff in 'SCRIPT' tag
                    if (readUntil(ctx, "</SCRIPT", false)) {
                        return readUntil(ctx, ">", false);
                    }
                }
                else if (equals(tag, "BR", true) || equals(tag, "BR/", true)) {
                    ctx.writeLineBreak();
                }
                else if (equals(tag, "P", true)) {
                    ctx.writeLineBreak();
                    ctx.writeLineBreak();
                }
                return true;
            }
            else {
                tag.append((char)ch);
            }
            // The first char is always present here, because the '>' or whitespace branch above
            // has already returned.
            if (tag.charAt(0) == '!') {
                if (equals(tag, "![CDATA[", false)) {
                    // pass CDATA thru filter
                    return readUntil(ctx, "]]>", true);
                }
                if (equals(tag, "!DOCTYPE", false)) {
                    // skip stuff in 'DOCTYPE' tag
                    return readUntil(ctx, ">", false);
                }
                if (equals(tag, "!--", false)) {
                    // skip comment contents
                    return readUntil(ctx, "-->", false);
                }
            }
        }
        return false;
    }

    /**
     * Consumes input until str has been seen, ignoring case, and returns false if the input ends
     * first. With filter set, every consumed char except the matched str is written out. A partial
     * match that fails is written back from the upper-cased str, so "]]x" inside CDATA comes out
     * as "]]x" but "abc" would lose its case.
     */
    private boolean readUntil(Context ctx, String str, boolean filter) throws IOException {
        str = str.toUpperCase();
        int i = 0;
        for (int ch; (ch = ctx.read()) != -1;) {
            if (Character.toUpperCase((char)ch) == str.charAt(i)) {
                if (++i == str.length()) {
                    return true;
                }
            }
            else if (filter) {
                // flush buffer
                if (i > 0) {
                    for (int j = 0; j < i; j++) {
                        ctx.write(str.charAt(j));
                    }
                    i = 0;
                }
                ctx.write((char)ch);
            }
            else {
                // fall back to the longest prefix of str that still matches
                char c = Character.toUpperCase((char)ch);
                int k = i;
                // Shrinks the match length to the longest prefix of str that ends at the current
                // char, as in KMP without a table. For example, with "-->" and input "--->", the
                // third '-' keeps i at 2.
                while (k > 0 && (str.charAt(k - 1) != c || !str.regionMatches(0, str, i - k + 1, k - 1))) {
                    k--;
                }
                i = k;
            }
        }
        return false;
    }
    
    /**
     * Compares the buffer with str, ignoring case when ci is set. Both lowerCase and upperCase are
     * tried so that letters whose case mappings are not symmetric still match.
     */
    private static boolean equals(StringBuffer sb, String str, boolean ci) {
        if (sb.length() == str.length()) {
          for (int j = 0, len = str.length(); j < len; j++) {
            char c0 = str.charAt(j);
            char c1 = sb.charAt(j);
            if (c0 != c1 && (!ci || (Character.toLowerCase(c0) != Character.toLowerCase(c1) &&
                    Character.toUpperCase(c0) != Character.toUpperCase(c1)))) {
              return false;              
            }
          }
          return true;
        }
        return false;
    }
    
    /**
     * Per-call state: the output position and any pending whitespace. Every char written goes
     * through write(), so the count returned by parse() matches exactly what reached the writer.
     */
    private class Context {
        
        private final Reader html;
        private final Writer output;
        private final boolean normalize;
        private boolean wasSpace;
        private int lineBreaks;
        private int charCount;
        
        public Context(Reader html, Writer output, boolean normalize) {
            this.html = html;
            this.output = output;
            this.normalize = normalize;
        }

        public int read() throws IOException {
            return html.read();
        }
        
        public void write(int ch) throws IOException {
            if (normalize) {
                if (Character.isWhitespace((char)ch)) {
                    wasSpace = true;
                } 
                else {
                    // The charCount > 0 check drops leading whitespace. A pending space is only
                    // flushed before a visible char, so trailing whitespace is never written.
                    if (wasSpace && charCount > 0) {
                        for (int i = Math.max(lineBreaks, 1); i > 0; i--) {
                            output.write(lineBreaks > 0 ? '\n' : ' ');
                            charCount++;
                        }
                        wasSpace = false;
                    }
                    output.write(ch);
                    charCount++;
                    wasSpace = false;
                    lineBreaks = 0;
                }
            }
            else {
                output.write(ch);
                charCount++;
            }
        }
        
        /**
         * A line break of a BR or P tag. When normalizing it is held like whitespace, so that it
         * takes the place of the space around it.
         */
        public void writeLineBreak() throws IOException {
            if (normalize) {
                wasSpace = true;
                lineBreaks++;
            }
            else {
                write('\n');
            }
        }

        public int getCharCount() {
            return charCount;
        }
    }
    
}
