package com.lantato.tvc.core.util;

import com.lantato.tvc.log4j.Logger;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Node;

/**
 * A utility to convert common datatypes to their JavaScript equivalents
 *
 * @see #convert(Writer, Object)
 * @see #convert(Object)
 * @see #convert(byte)
 * @see #convert(short)
 * @see #convert(int)
 * @see #convert(long)
 * @see #convert(float)
 * @see #convert(double)
 * @see #convert(boolean)
 * @see #convert(char)
 */
public class JavaToJsConverter {

    private static final Logger logger = Logger.getLogger(JavaToJsConverter.class);

    private final boolean setters;
    private final boolean getters;

    /**
     * Writes plain values without generated accessor functions.
     */
    public JavaToJsConverter() {
        this(false, false);
    }

    /**
     * @param setters whether or not to write setter methods to the JavaScript
     * @param getters whether or not to write getter methods to the JavaScript
     */
    public JavaToJsConverter(boolean setters, boolean getters) {
        this.setters = setters;
        this.getters = getters;
    }

    /** @see #convert(Writer, Object) */
    public String convert(Object o) {
        // An IOException is logged and swallowed, so a failed write returns whatever output was
        // produced before the failure.
        StringWriter s = new StringWriter();
        try {
            convert(s, o);
        }
        catch (IOException e) {
            logger.error(e, e);
        }
        return s.toString();
    }

    /** @see #convert(Writer, Object) */
    public String convert(byte b) {
        return String.valueOf(b);
    }

    /** @see #convert(Writer, Object) */
    public String convert(short s) {
        return String.valueOf(s);
    }

    /** @see #convert(Writer, Object) */
    public String convert(int i) {
        return String.valueOf(i);
    }

    /** @see #convert(Writer, Object) */
    public String convert(long l) {
        return String.valueOf(l);
    }

    /** @see #convert(Writer, Object) */
    public String convert(float f) {
        return String.valueOf(f);
    }

    /** @see #convert(Writer, Object) */
    public String convert(double d) {
        return String.valueOf(d);
    }

    /** @see #convert(Writer, Object) */
    public String convert(boolean b) {
        return String.valueOf(b);
    }

    /** @see #convert(Writer, Object) */
    public String convert(char c) {
        // A char becomes a quoted string literal, not a number, which matches how a Character
        // object is handled.
        return "\"" + StringUtils.escapeJavaString(String.valueOf(c)) + "\"";
    }

    /**
     * Converts java datatypes to their javascript equivalents</br/>
     * Values are converted as follows: </br/>
     * null is written as null, {@link Number} and {@link Boolean} are converted using their
     * {@link Object#toString() toString()} method, {@link String} and {@link Character} become escaped
     * string literals, {@link Date} and {@link Calendar} become Date objects,
     * {@link Throwable} is converted to an Error object containing the exception message,
     * {@link Collection} and arrays become arrays, {@link Map} entries with identifier keys and
     * the bean properties of other objects become object members.
     *
     * @param out writer to write the converted value
     * @param o value to convert
     * @throws IOException thrown if there where problems with the underlying writer.
     */
    public void convert(Writer out, Object o) throws IOException {
        if (o == null) {
            out.write("null");
        }
        // Primitive wrappers, we delegate to toString() for those
        else if (o instanceof Number || o instanceof Boolean) {
            out.write(o.toString());
        }
        else if (o instanceof String || o instanceof Character) {
            out.write("\"");
            out.write(StringUtils.escapeJavaString(o.toString()));
            out.write("\"");
        }
        else if (o instanceof Date) {
            // Converts in the default time zone of the JVM. writeDate then emits local fields, so
            // the result is the local wall-clock time rather than an instant.
            Calendar c = new GregorianCalendar();
            c.setTime((Date) o);
            writeDate(out, c);
        }
        else if (o instanceof Calendar) {
            writeDate(out, (Calendar) o);
        }
        else if (o instanceof Throwable) {
            // getMessage() may be null, so the escape call receives null for exceptions that have
            // no message.
            String message = ((Throwable) o).getMessage();
            out.write("new Error(\"");
            out.write(StringUtils.escapeJavaString(message));
            out.write("\")");
        }
        else if (o instanceof Node) {
            // A DOM node is written as null so the surrounding output stays syntactically valid.
            logger.error("DOM support not implemented");
            out.write("null");
        }
        else if (o instanceof Collection) {
            out.write("[");
            Iterator<?> i = ((Collection) o).iterator();
            while (i.hasNext()) {
                convert(out, i.next());
                if (i.hasNext()) {
                    out.write(",");
                }
            }
            out.write("]");
        }
        else if (o instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) o;
            out.write("{");
            int count = 0;
            for (Iterator<?> i = map.entrySet().iterator(); i.hasNext();) {
                Map.Entry<?, ?> entry = (Map.Entry<?, ?>) i.next();
                // Only String keys that are valid Java identifiers are written, because they are
                // emitted unquoted. Other entries are logged and dropped.
                if (entry.getKey() instanceof String) {
                    String key = (String) entry.getKey();
                    if (StringUtils.isJavaIdentifier(key)) {
                        // The comma is written before every emitted entry except the first.
                        // Counting emitted entries rather than iterating over all of them keeps
                        // skipped entries from leaving stray commas.
                        if (count++ > 0) {
                            out.write(",");
                        }
                        out.write(key);
                        out.write(":");
                        convert(out, entry.getValue());
                        writeMethods(out, key);
                        continue;
                    }
                }
                logger.error("Failed to convert map entry [key=" + entry.getKey() + ", value=" + entry.getValue() + "]");
            }
            out.write("}");
        }
        else if (o instanceof Object[]) {
            Object[] a = (Object[]) o;
            out.write("[");
            for (int i = 0; i < a.length; i++) {
                if (i > 0) {
                    out.write(",");
                }
                convert(out, a[i]);
            }
            out.write("]");
        }
        else if (o instanceof byte[]) {
            byte[] a = (byte[]) o;
            out.write("[");
            for (int i = 0; i < a.length; i++) {
                if (i > 0) {
                    out.write(",");
                }
                out.write(String.valueOf(a[i]));
            }
            out.write("]");
        }
        else if (o instanceof short[]) {
            short[] a = (short[]) o;
            out.write("[");
            for (int i = 0; i < a.length; i++) {
                if (i > 0) {
                    out.write(",");
                }
                out.write(String.valueOf(a[i]));
            }
            out.write("]");
        }
        else if (o instanceof int[]) {
            int[] a = (int[]) o;
            out.write("[");
            for (int i = 0; i < a.length; i++) {
                if (i > 0) {
                    out.write(",");
                }
                out.write(String.valueOf(a[i]));
            }
            out.write("]");
        }
        else if (o instanceof long[]) {
            long[] a = (long[]) o;
            out.write("[");
            for (int i = 0; i < a.length; i++) {
                if (i > 0) {
                    out.write(",");
                }
                out.write(String.valueOf(a[i]));
            }
            out.write("]");
        }
        else if (o instanceof float[]) {
            float[] a = (float[]) o;
            out.write("[");
            for (int i = 0; i < a.length; i++) {
                if (i > 0) {
                    out.write(",");
                }
                out.write(String.valueOf(a[i]));
            }
            out.write("]");
        }
        else if (o instanceof double[]) {
            double[] a = (double[]) o;
            out.write("[");
            for (int i = 0; i < a.length; i++) {
                if (i > 0) {
                    out.write(",");
                }
                out.write(String.valueOf(a[i]));
            }
            out.write("]");
        }
        else if (o instanceof char[]) {
            char[] a = (char[]) o;
            out.write("[");
            for (int i = 0; i < a.length; i++) {
                if (i > 0) {
                    out.write(",");
                }
                // A char inside a char array is written as a quoted string literal, like a single
                // char or a Character.
                out.write(convert(a[i]));
            }
            out.write("]");
        }
        else if (o instanceof boolean[]) {
            boolean[] a = (boolean[]) o;
            out.write("[");
            for (int i = 0; i < a.length; i++) {
                if (i > 0) {
                    out.write(",");
                }
                out.write(String.valueOf(a[i]));
            }
            out.write("]");
        }
        else {
            // By reflection on the object properties
            out.write("{");
            try {
                // Stopping introspection at Object.class excludes getClass() from the emitted
                // properties.
                PropertyDescriptor[] descriptors = Introspector.getBeanInfo(o.getClass(), Object.class).getPropertyDescriptors();
                int count = 0;
                for (PropertyDescriptor descriptor : descriptors) {
                    String name = descriptor.getName();
                    Method readMethod = descriptor.getReadMethod();
                    if (readMethod != null) {
                        // Convert the result of readMethod.invoke(o)
                        Object val;
                        try {
                            // A property whose getter throws is logged and omitted. The count only
                            // advances afterward, so no dangling comma is left behind.
                            val = readMethod.invoke(o);
                        } catch (Exception e) {
                            logger.error("Error reading property: " + name, e);
                            continue;
                        }
                        if (count++ > 0) {
                            out.write(",");
                        }
                        out.write(name);
                        out.write(":");
                        convert(out, val);
                        writeMethods(out, name);
                    }
                }
            }
            catch (IntrospectionException e) {
                logger.error("Error introspecting object", e);
            }
            // Always closes the brace, even after an introspection failure, which then produces an
            // empty object.
            out.write("}");
        }
    }

    /** @see #convert(Writer, Object) */
    public void convert(Writer out, byte b) throws IOException {
        out.write(convert(b));
    }

    /** @see #convert(Writer, Object) */
    public void convert(Writer out, short s) throws IOException {
        out.write(convert(s));
    }

    /** @see #convert(Writer, Object) */
    public void convert(Writer out, int i) throws IOException {
        out.write(convert(i));
    }

    /** @see #convert(Writer, Object) */
    public void convert(Writer out, long l) throws IOException {
        out.write(convert(l));
    }

    /** @see #convert(Writer, Object) */
    public void convert(Writer out, float f) throws IOException {
        out.write(convert(f));
    }

    /** @see #convert(Writer, Object) */
    public void convert(Writer out, double d) throws IOException {
        out.write(convert(d));
    }

    /** @see #convert(Writer, Object) */
    public void convert(Writer out, boolean b) throws IOException {
        out.write(convert(b));
    }

    /** @see #convert(Writer, Object) */
    public void convert(Writer out, char c) throws IOException {
        out.write(convert(c));
    }

    /**
     * Appends accessor functions after the member value in the same object literal, so it must be
     * called right after a member is written.
     */
    private void writeMethods(Writer out, String name) throws IOException {
        if (getters) {
            out.write(",");
            out.write(getReadMethodName(name));
            out.write(":function() { return this.");
            out.write(name);
            out.write("; }");
        }
        if (setters) {
            out.write(",");
            out.write(getWriteMethodName(name));
            out.write(":function(a) { this.");
            out.write(name);
            out.write(" = a; }");
        }
    }

    private String getReadMethodName(String property) {
        // Expects a non-empty name; an empty one throws StringIndexOutOfBoundsException. Example:
        // "name" becomes "getName".
        return "get" + Character.toUpperCase(property.charAt(0)) + property.substring(1);
    }

    private String getWriteMethodName(String property) {
        return "set" + Character.toUpperCase(property.charAt(0)) + property.substring(1);
    }

    private void writeDate(Writer out, Calendar c) throws IOException {
        out.write("new Date(");
        out.write(String.valueOf(c.get(Calendar.YEAR)));
        out.write(",");
        // Calendar.MONTH is zero-based, which is the same convention JavaScript's Date constructor
        // uses, so no adjustment is needed. Milliseconds are dropped.
        out.write(String.valueOf(c.get(Calendar.MONTH)));
        out.write(",");
        out.write(String.valueOf(c.get(Calendar.DAY_OF_MONTH)));
        out.write(",");
        out.write(String.valueOf(c.get(Calendar.HOUR_OF_DAY)));
        out.write(",");
        out.write(String.valueOf(c.get(Calendar.MINUTE)));
        out.write(",");
        out.write(String.valueOf(c.get(Calendar.SECOND)));
        out.write(")");
    }

}
