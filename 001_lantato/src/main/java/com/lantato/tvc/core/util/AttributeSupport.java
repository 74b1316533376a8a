package com.lantato.tvc.core.util;

import java.util.Enumeration;

/**
 * AttributeSupport defines a set of basic operations regarding attributes.
 */
public interface AttributeSupport
{

    /**
     * Set an attribute.
     * <p>
     * If the attribute already exists then the old value be replaced by the new value.
     *
     * @param key The key for the attribute.
     * @param value The value of the attribute.
     */
    void setAttribute(String key, Object value);

    /**
     * Removes an attribute.
     *
     * @param key The key for the attribute.
     */
    void removeAttribute(String key);

    /**
     * Gets an attribute.
     *
     * @param key The key for the attribute.
     * @return The value of the attribute.
     */
    Object getAttribute(String key);

    /**
     * Gets an enumeration of all attribute keys.
     *
     * @return The attribute keys.
     */
    Enumeration<String> getAttributeNames();

}
