package com.lantato.tvc.core.html;

import java.util.Map;

/**
 * <p>The <code>Br</code> class represents "<code>BR</code>" (line break) elements.</p>
 * 
 */
public class Br extends HtmlComponent
{
    /**
     * Constructs a <code>Br</code> without specifying any properties.
     */
    public Br()
    {
        this(null);
    }

    /**
     * Constructs a <code>Br</code> with specified properties.
     * 
     * @param properties a map representing name-value pairs for the properties that are to be specified in this <code>Br</code>.
     */
    public Br(Map<String, String> properties)
    {
        super("BR", properties);
    }
    
}
