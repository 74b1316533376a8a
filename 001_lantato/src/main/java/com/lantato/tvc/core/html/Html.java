package com.lantato.tvc.core.html;

import java.util.Map;

/**
 * <p>The <code>Html</code> class represents "<code>HTML</code>"
 * elements.</p>
 * 
 */
public class Html extends HtmlContainer
{
    /**
     * Constructs an <code>Html</code> with no properties specified.
     */
    public Html()
    {
        // A null map leaves the root element with no attributes.
        this(null);
    }

    /**
     * Constructs an <code>Html</code> with specified properties.
     * 
     * @param properties a map representing name-value pairs for the properties that are to be specified in this <code>Html</code>.
     */
    public Html(Map<String, String> properties)
    {
        // Passes true as the container flag, matching Head and Body.
        super("HTML", properties, true);
    }

}
