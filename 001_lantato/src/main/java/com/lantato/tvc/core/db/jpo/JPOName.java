/*
 * Holds a JPO reference as a program name plus a method name. Both can be parsed from a
 * "name:method" string that is split at the last colon, with blank parts stored as null. Equality
 * and hashing use both fields, so instances can serve as map keys. Clone and the copy constructor
 * copy both fields.
 */
package com.lantato.tvc.core.db.jpo;

import com.lantato.tvc.commons.lang.ObjectUtils;
import com.lantato.tvc.core.util.StringUtils;

import java.io.Serializable;

public class JPOName implements Cloneable, Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String method;

    /**
     * Example: " ProgA : run " gives name "ProgA" and method "run", while "ProgA" alone gives
     * method null.
     */
    public JPOName(String name) {
        this(getName(name), getMethod(name));
    }

    public JPOName(String name, String method) {
        this.name = name;
        this.method = method;
    }

    public JPOName(JPOName other) {
        this(other.name, other.method);
    }

    /**
     * Unlike the constructors, a blank method becomes "mxMain" here. The name is stored as given,
     * without colon parsing or trimming.
     */
    public static JPOName create(String name, String method) {
        if (StringUtils.isOnlyWhitespaceOrEmpty(method))
            method = "mxMain"; //Default method
        return new JPOName(name, method);
    }

    public String getName() {
        return name;
    }

    /**
     * Parsed like the one-argument constructor, so a value without a colon also resets the method
     * to null.
     */
    public void setName(String name) {
        this.name = getName(name);
        this.method = getMethod(name);
    }

    public String getMethod() {
        return method;
    }

    /**
     * A blank method is stored as null; a non-blank one is stored untrimmed.
     */
    public void setMethod(String method) {
        if (StringUtils.isOnlyWhitespaceOrEmpty(method))
            method = null;
        this.method = method;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof JPOName) {
            JPOName other = (JPOName)o;
            if (!ObjectUtils.equals(this.name, other.name))
                return false;
            if (!ObjectUtils.equals(this.method, other.method))
                return false;
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // A null field adds nothing to the XOR. Equal fields give equal hashes, which keeps this
        // consistent with equals.
        int hash = 0;
        if (name != null)
            hash ^= this.name.hashCode();
        if (method != null)
            hash ^= this.method.hashCode();
        return hash;
    }

    @Override
    public String toString() {
        return "{name=" + check(getName()) + ", method=" + check(getMethod())
                + "}";
    }

    @Override
    public Object clone() {
        return new JPOName(this);
    }

    private static String check(String s) {
        return s == null ? "<undefined>" : s;
    }

    /**
     * Takes the text before the last colon, trimmed. For example, "a:b:c" gives "a:b", and ":run"
     * gives null.
     */
    private static String getName(String s) {

        if (s == null)
            return null;

        int i = s.lastIndexOf(':');
        if (i == -1) {
            s = s.trim();
            if (s.length() == 0)
                return null;
            return s;
        }
        s = s.substring(0, i).trim();
        if (s.length() == 0)
            return null;

        return s;
    }

    /**
     * Takes the text after the last colon, trimmed. For example, "Prog:" or "Prog" both give null.
     */
    private static String getMethod(String s) {

        if (s == null)
            return null;

        int i = s.lastIndexOf(':');
        if (i == -1)
            return null;

        s = s.substring(i + 1).trim();

        if (s.length() == 0)
            return null;

        return s;
    }

}
