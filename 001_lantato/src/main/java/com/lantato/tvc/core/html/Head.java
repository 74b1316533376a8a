package com.lantato.tvc.core.html;

import java.util.Map;

/**
 * <p>The <code>Head</code> class represents "<code>HEAD</code>" elements.</p>
 * 
 */
public class Head extends HtmlContainer
{
    /**
     * Constructs a <code>Head</code> with no properties specified.
     */
    public Head()
    {
        // A null map leaves the HEAD with no attributes.
        this(null);
    }

    /**
     * Constructs a <code>Head</code> with specified properties.
     * 
     * @param properties a map representing name-value pairs for the properties that are to be specified in this <code>Head</code>.
     */
    public Head(Map<String, String> properties)
    {
        // Passes true as the container flag, matching Html and Body.
        super("HEAD", properties, true);
    }

}
