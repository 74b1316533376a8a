/*
 * Wraps a raw Map, either a new HashMap or a java.util.Properties read from a stream, behind typed
 * getters and setters. Every setter goes through internalPut, which checks the read-only flag and
 * writes under the instance lock, and removes the key when the value is null. Getters read the map
 * directly: a value already of the requested type is returned as is, otherwise its toString() is
 * parsed, falling back to the caller's default. setReadOnly blocks all later writes, and asMap
 * exposes the same map through a proxy that follows that flag.
 */
package com.lantato.tvc.core.util;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Properties {

    private final Map internal;
    private boolean readOnly;

    /**
     * Shared instance that is read-only from construction, so any setter on it throws
     * IllegalStateException from ensureWriteable.
     */
    public static final Properties EMPTY_PROPERTIES = new Properties(Collections.EMPTY_MAP, true);

    private Properties(Map base, boolean readOnly) {
        this.internal = base;
        this.readOnly = readOnly;
    }
    
    public Properties() {
        this(10, 0.75f);
    }

    public Properties(int size, float loadFactor) {
        this(new HashMap(size, loadFactor), false);
    }

    /**
     * The loaded java.util.Properties itself becomes the backing map, so its values are Strings
     * and the typed getters parse them, e.g. "42" gives 42 from getIntValue.
     */
    public static Properties load(InputStream in) throws IOException {
        java.util.Properties props = new java.util.Properties();
        props.load(in);
        return new Properties(props, false);
    }

    /**
     * Returns a Map view of the underlying properties. If the properties are read only,
     * writing methods throw IllegalStateException and only values() is supported.
     *
     * @return Map view of the properties
     */
    public Map asMap() {
        return (Map) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{Map.class}, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                // readOnly is read on each call, not when the proxy is made, so a view obtained
                // earlier becomes restricted once setReadOnly is called.
                if (!readOnly) {
                    return method.invoke(internal, args);
                }
                // In read-only mode put, putAll, clear and remove throw IllegalStateException,
                // values() gives an unmodifiable view, and every other method, even get or size,
                // throws UnsupportedOperationException.
                if (WRITING_MAP_METHODS.contains(method.getName())) {
                    throw new IllegalStateException();
                }
                if ("values".equals(method.getName())) {
                    return Collections.unmodifiableCollection(internal.values());
                }
                throw new UnsupportedOperationException("method not supported [method=" + method.getName() + "]");
            }
        });

    }
    private static final List WRITING_MAP_METHODS = Arrays.asList(new String[]{"put", "putAll", "clear", "remove" });

    /**
     * Sets read only to the properties , same as fixing them
     */
    public void setReadOnly() {
        this.readOnly = true;
    }

    public Boolean getBooleanValue(String name, Boolean defaultValue) {
        Object value = internal.get(name);
        if (value == null) {
            return defaultValue;
        } else if (value instanceof Boolean) {
            return (Boolean) value;
        }
        // Any other value is parsed from its text with Boolean.valueOf, so "TRUE" gives true and
        // "yes" gives false.
        return Boolean.valueOf(value.toString());
    }

    public void setBooleanValue(String name, boolean value) {
        internalPut(name, value ? Boolean.TRUE : Boolean.FALSE);
    }

    public Integer getIntValue(String name, Integer defaultValue) {
        Object value = internal.get(name);
        if (value == null) {
            return defaultValue;
        } else if (value instanceof Integer) {
            return (Integer) value;
        }

        String s = value.toString();
        // A string that StringUtils.isInteger rejects yields defaultValue rather than a
        // NumberFormatException.
        if (StringUtils.isInteger(s)) {
            return Integer.valueOf(s);
        }
        return defaultValue;
    }

    public void setIntValue(String name, int value) {
        internalPut(name, value);
    }

    public Double getDoubleValue(String name, Double defaultValue) {
        Object value = internal.get(name);
        if (value == null) {
            return defaultValue;
        } else if (value instanceof Double) {
            return (Double) value;
        }

        String s = value.toString();
        if (StringUtils.isNumber(s)) {
            return new Double(s);
        }
        return defaultValue;
    }

    public void setDoubleValue(String name, double value) {
        internalPut(name, new Double(value));
    }

    public void setListValue(String name, List list) {
        internalPut(name, list);
    }

    public List getListValue(String name) {
        Object value = internal.get(name);
        if (value == null) {
            return null;
        } else if (value instanceof List) {
            return (List) value;
        }
        return null;
    }

    public Long getLongValue(String name, Long defaultValue) {
        Object value = internal.get(name);
        if (value == null) {
            return defaultValue;
        } else if (value instanceof Long) {
            return (Long) value;
        }

        String s = value.toString();
        // An Integer stored by setIntValue is not a Long, so it reaches this branch and is parsed
        // from its text, e.g. 7 becomes 7L.
        if (StringUtils.isInteger(s)) {
            return Long.valueOf(s);
        }
        return defaultValue;
    }

    public void setLongValue(String name, long value) {
        internalPut(name, value);
    }

    public String getValue(String propertyName) {
        return getValue(propertyName, null);
    }

    public String getValue(String propertyName, String defaultValue) {
        // Only String values can be read here; a Boolean or Integer stored by the typed setters
        // makes this cast throw ClassCastException.
        String value = (String) internal.get(propertyName);
        if (value == null) {
            value = defaultValue;
        }
        return value;
    }

    public void setValue(String name, String value) {
        internalPut(name, value);
    }

    /**
     * The read-only check and the write share one lock so setReadOnly cannot be missed halfway;
     * returns the previous value, or null if the key was absent.
     */
    private Object internalPut(String name, Object value) {
        Object current;
        synchronized (this) {
            ensureWriteable();
            current = internal.get(name);
            if (value == null) {
                internal.remove(name);
            } else {
                internal.put(name, value);
            }
        }
        return current;
    }

    /**
     * The iterator runs over the live key set, so it reflects and is affected by later writes to
     * this object.
     */
    public Iterator getPropertyNames() {
        return internal.keySet().iterator();
    }

    public int size() {
        return internal.size();
    }

    public boolean isEmpty() {
        return internal.isEmpty();
    }

    public boolean containsKey(String key) {
        return internal.containsKey(key);
    }

    public boolean containsValue(Object value) {
        return internal.containsValue(value);
    }

    private void ensureWriteable() {
        if (readOnly) {
            throw new IllegalStateException();
        }
    }

}
