package com.lantato.tvc.core.html;

import java.util.Map;

/**
 * <p>The <code>B</code> class represents "<code>B</code>" (bold) elements.</p>
 * 
 */
public class B extends HtmlContainer
{
    /**
     * Constructs a <code>B</code> with no properties specified.
     */
    public B()
    {
        // A null map leaves this B with no properties at construction.
        this(null);
    }
    
    /**
     * Constructs a <code>B</code> with specified properties.
     * 
     * @param properties a map representing name-value pairs for the properties that are to be specified in this <code>B</code>.
     */
    public B(Map<String, String> properties)
    {
        // Passes false as the container flag, unlike A, Body and Div, which pass true.
        super("B", properties,false);
    }
}
