/*
 * Reads a named TVC system property through TVCSystem and caches the result in one field, typed by
 * whichever getter ran last. Each getter derives a typed default from the boxed constructor
 * default and asks TVCSystem. It reuses the cache only while the cache has that getter's type, so
 * alternating getString and getInteger on one instance re-reads the property on every switch.
 */
package com.lantato.tvc.core.util;

import com.lantato.tvc.core.TVCSystem;

/**
 * Wrapper around system property for faster access.
 *
 */
public class SystemProperty {
    private final String name;
    private final Object defaultValue;
    /**
     * Holds a String, Integer or Boolean depending on the last getter called, and is null until
     * the first read.
     */
    private Object value;

    public SystemProperty(String name, String defaultValue) {
        this(name, (Object)defaultValue);
    }

    public SystemProperty(String name, Integer defaultValue) {
        this(name, (Object)defaultValue);
    }

    public SystemProperty(String name, Boolean defaultValue) {
        this(name, (Object)defaultValue);
    }

    public SystemProperty(String name, int defaultValue) {
        this(name, Integer.valueOf(defaultValue));
    }

    public SystemProperty(String name, boolean defaultValue) {
        this(name, defaultValue?Boolean.TRUE:Boolean.FALSE);
    }

    private SystemProperty(String name, Object defaultValue) {
        // A null name fails here at construction, not on first lookup.
        if (name == null) throw new NullPointerException();
        this.name = name;
        this.defaultValue = defaultValue;
    }

    private String getDefaultString() {
        if (defaultValue != null) {
            return defaultValue.toString();
        }else{
            return null;
        }
    }

    public synchronized String getString() {
        if (value instanceof String) {
            return (String)value;
        }else{
            String string = TVCSystem.getInstance().getProperty(name, getDefaultString());
            // A null result from TVCSystem is stored as null, which fails the instanceof check
            // above, so the next call asks again.
            value = string;
            return string;
        }
    }

    private int getDefaultInteger() {
        if (defaultValue instanceof Integer) {
            return ((Integer)defaultValue).intValue();
        }else if (defaultValue != null) {
            try {
                // A String default such as "42" gives 42, while a non-numeric one such as "abc"
                // falls back to 0.
                return Integer.parseInt(defaultValue.toString());
            } catch (NumberFormatException e) {
                return 0;
            }
        }else{
            return 0;
        }
    }

    public synchronized int getInteger() {
        if (value instanceof Integer) {
            return ((Integer)value).intValue();
        }else{
            int integer = TVCSystem.getInstance().getIntegerProperty(name, getDefaultInteger());
            value = integer;
            return integer;
        }
    }

    private boolean getDefaultBoolean() {
        if (defaultValue instanceof Boolean) {
            return ((Boolean)defaultValue).booleanValue();
        }else if (defaultValue != null) {
            try {
                // Only default text equal to "true", ignoring case, gives true; "yes" or "1" give
                // false.
                return "true".equalsIgnoreCase(defaultValue.toString());
            } catch (NumberFormatException e) {
                return false;
            }
        }else{
            return false;
        }
    }

    public synchronized boolean getBoolean() {
        if (value instanceof Boolean) {
            return ((Boolean)value).booleanValue();
        }else{
            boolean flag = TVCSystem.getInstance().getBooleanProperty(name, getDefaultBoolean());
            value = flag?Boolean.TRUE:Boolean.FALSE;
            return flag;
        }
    }

}
