package com.lantato.tvc.core.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * Representation of java single stacktrace line e.g.:
 *
 *     at com.json4j.collection.SortedList.add(SortedList.java:141)
 *
 */
public final class StackFrame {

    /**
     * Returns frames starting at the caller of this method; skip 2 drops the frames of
     * iterator(int) and this method itself.
     */
    public static Iterator<StackFrame> iterator() {
        return iterator(2);
    }

    /**
     * Snapshot of the caller's stack as an array, outermost frame last; same skip as iterator().
     */
    public static StackFrame[] array() {
        Iterator<StackFrame> i = iterator(2);
        Collection<StackFrame> c = new LinkedList<StackFrame>();
        while (i.hasNext()) {
            c.add(i.next());
        }
        return c.toArray(new StackFrame[c.size()]);
    }

    /*
     * Get an <tt>Iterator</tt> of <tt>StackFrame</tt> starting from the client to <tt>StackFrame</tt> factory
     */
    private static Iterator<StackFrame> iterator(int skip) {
        Throwable t = new Throwable();
        StringWriter s = new StringWriter();
        PrintWriter p = new PrintWriter(s);
        t.printStackTrace(p);
        p.close();
        // Frames are read from the printed trace, one per line; empty or whitespace-only lines are
        // skipped later.
        StringTokenizer tok = new StringTokenizer(s.toString(), "\n", false);
        t = null;
        s = null;
        p = null;
        // The first printed line is the Throwable's own description, not a frame.
        tok.nextToken(); //trash First line (exception)
        for (int i = 0; i < skip; i ++) {
            tok.nextToken(); //remove first to last (StackFrame factory)
        }
        return new Iterator<StackFrame>() {

            StackFrame next;

            // Looks ahead one frame and caches it in next, so repeated calls without next() do not
            // consume lines.
            @Override public boolean hasNext() {
                if (next == null) {
                    while (tok.hasMoreTokens()) {
                        String line = tok.nextToken();
                        if (!StringUtils.isOnlyWhitespaceOrEmpty(line)) {
                            next = new StackFrame(line);
                            break;
                        }
                    }
                }
                return next != null;
            }

            @Override public StackFrame next() {
                if (!hasNext()) {throw new NoSuchElementException(); }
                StackFrame o = next;
                next = null;
                return o;
            }

            @Override public void remove() {
                throw new UnsupportedOperationException("remove() not supported");
            }
        };
    }

    private final String line;
    private String className;
    private String methodName;
    private String fileName;
    private int lineNumber = -1;
    private boolean parse;

    /**
     * Create a stack frame from a single stack trace line; parsed lazily
     *
     * @param line the stack trace line
     */
    private StackFrame(String line) {
        this.line = line;
        parse = true;
    }

    /**
     * Get the java class name
     *
     * @return the java name of the class including package e.g.:
     *
     *     <tt>com.json4j.collection.SortedList</tt>
     *
     */
    public String getClassName() {
        if (parse) {
            parse();
        }
        return className;
    }

    /**
     * Get the java method name
     *
     * @return the java name of the method e.g.: "add" for line:
     *
     *     "at com.json4j.collection.SortedList.add(SortedList.java:141)"
     *
     */
    public String getMethodName() {
        if (parse) {
            parse();
        }
        return methodName;
    }

    /**
     * Get the java class file
     *
     * @return the java file name e.g.: "SortedList.java" for line:
     *
     *     "at com.json4j.collection.SortedList.add(SortedList.java:141)"
     *
     */
    public String getFileName() {
        if (parse) {
            parse();
        }
        return fileName;
    }

    /**
     * Get the java file line number
     *
     * @return the java file line number e.g.: "141" for line:
     *
     *     "at com.json4j.collection.SortedList.add(SortedList.java:141)"
     *
     */
    public int getLineNumber() {
        if (parse) {
            parse();
        }
        return lineNumber;
    }

    @Override
    public String toString() {
        return line;
    }

    /**
     * Parse line
     */
    protected void parse() {
        try {
            // A leading "at " prefix is skipped only when "at" is the first non-whitespace text
            // and is followed by whitespace; otherwise the first non-whitespace character starts
            // the frame text.
            int at = line.indexOf("at");
            int pad = 0;
            while (pad < line.length()) {
                if (!Character.isWhitespace(line.charAt(pad))) {
                    if (pad == at && Character.isWhitespace(line.charAt(at + 2))) {
                        pad = at + 2;
                    }else{
                        break;
                    }
                }
                pad ++;
            }
            String subline = line.substring(pad);//trash front whitespace
            int para = subline.indexOf('(');
            int method = para;
            // Walks back from '(' to the last '.', splitting "pkg.Cls.method(" into class and
            // method; with no '(' para is -1 and the substring throws, which the outer catch
            // swallows, leaving the fields null.
            while ((method > 0) && (subline.charAt(method) != '.')) {method --;}
            this.className = subline.substring(0, method);
            this.methodName = subline.substring(method + 1, para);
            int colon = subline.indexOf(':', para);
            int para2 = subline.indexOf(')', para);
            // File and line are set only for "(File.java:141)" forms; "(Native Method)" or
            // "(Unknown Source)" leave fileName null and lineNumber -1.
            if ((colon != -1) && (para2 > colon)) {
                this.fileName = subline.substring(para + 1, colon);
                try {
                    this.lineNumber = Integer.parseInt(subline.substring(colon + 1, para2));
                } catch (NumberFormatException e) {}
            }
        } catch (Exception e) {}
        // Parsing runs at most once, even when it failed, so getters then return the partial or
        // default values.
        this.parse = false;
    }

    /**
     * Format stack frame information as text
     *
     * @param sf the stack frame
     * @return sf as text or null if sf is null
     */
    public static String format(StackFrame sf) {
        if (sf != null) {
            return sf.getClassName() + '.' + sf.getMethodName() + '(' + sf.getFileName() + ':' + sf.getLineNumber() + ')';
        }
        return null;
    }

}
