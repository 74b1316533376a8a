package com.lantato.tvc.core.html;

import java.util.Map;

/**
 * <p>The <code>Base</code> class represents "<code>BASE</code>" elements.</p>
 * 
 */
public class Base extends HtmlComponent
{
    /**
     * Constructs a <code>Base</code> without specifying any properties.
     * Individual properties can later be specified by calling one of the
     * <code>set&lt;property&gt;</code>-methods.
     */
    public Base()
    {
        // Starts with a null map, so HREF is unset until setHref is called.
        this(null);
    }

    /**
     * Constructs a <code>Base</code> with specified properties.
     * 
     * @param properties a map representing name-value pairs for the properties that are to be specified in this <code>Base</code>.
     */
    public Base(Map<String, String> properties)
    {
        // Extends HtmlComponent, so a Base cannot hold child elements through this class.
        super("BASE", properties);
    }

    /**
     * Specifies the <code>HREF</code> attribute of this <code>Base</code>.
     * 
     * @param value the base URL from which all relative URLs should be resolved
     */
    public void setHref(String value)
    {
        // Stored under "HREF"; getHref and hasHref depend on the same key.
        setProperty("HREF", value);
    }

    /**
     * Returns the <code>HREF</code> attribute of this <code>Base</code>,
     * or <code>null</code> if this property has not been set explicitly.
     * 
     * @return the <code>HREF</code> attribute of this <code>Base</code>, or <code>null</code>
     */
    public String getHref()
    {
        return getProperty("HREF");
    }

    /**
     * Tests whether or not the <code>HREF</code> attribute of this <code>Base</code>
     * has been explicitly set.
     *  
     * @return <code>true</code> if this property is set explicitly, <code>false</code> otherwise
     */
    public boolean hasHref()
    {
        return hasProperty("HREF");
    }

}
