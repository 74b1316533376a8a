package com.lantato.tvc.core.html;

import java.util.Map;

/**
 * <p>The <code>Area</code> class represents "<code>AREA</code>" elements.</p>
 * 
 */
public class Area extends HtmlComponent
{
    /**
     * Constructs a <code>Area</code> without specifying any properties.
     * Individual properties can later be specified by calling one of the
     * <code>set&lt;property&gt;</code>-methods.
     */
    public Area()
    {
        // Passes a null map, so every attribute of this Area stays unset until a setter is called.
        this(null);
    }

    /**
     * Constructs a <code>Area</code> with specified properties.
     * 
     * @param properties a map representing name-value pairs for the properties that are to be specified in this <code>Area</code>.
     */
    public Area(Map<String, String> properties)
    {
        // Area extends HtmlComponent rather than HtmlContainer, so it takes no container flag and
        // has no add methods of its own here.
        super("AREA", properties);
    }

    /**
     * Specifies the <code>HREF</code> attribute of this <code>Area</code>.
     * 
     * @param value a hint, given as a valid URL, that describes the
     * destination of this <code>Area</code>
     */
    public void setHref(String value)
    {
        // Stored under "HREF"; getHref and hasHref look up this same key, so all three must change
        // together.
        setProperty("HREF", value);
    }

    /**
     * Returns the <code>HREF</code> attribute of this <code>Area</code>,
     * or <code>null</code> if this property has not been set explicitly.
     * 
     * @return the <code>HREF</code> attribute of this <code>Area</code>, or <code>null</code>
     */
    public String getHref()
    {
        return getProperty("HREF");
    }

    /**
     * Tests whether or not the <code>HREF</code> attribute of this <code>Area</code>
     * has been explicitly set.
     *  
     * @return <code>true</code> if this property is set explicitly, <code>false</code> otherwise
     */
    public boolean hasHref()
    {
        return hasProperty("HREF");
    }

    /**
     * Specifies the <code>TARGET</code> attribute of this <code>Area</code>.
     * 
     * @param value the name of a frame to display the retrieved document in
     */
    public void setTarget(String value)
    {
        // Stored under "TARGET", the same key used by the getter and the has-test below.
        setProperty("TARGET", value);
    }

    /**
     * Returns the <code>TARGET</code> attribute of this <code>Area</code>,
     * or <code>null</code> if this property has not been set explicitly.
     * 
     * @return the <code>TARGET</code> attribute of this <code>Area</code>, or <code>null</code>
     */
    public String getTarget()
    {
        return getProperty("TARGET");
    }

    /**
     * Tests whether or not the <code>TARGET</code> attribute of this <code>Area</code>
     * has been explicitly set.
     *  
     * @return <code>true</code> if this property is set explicitly, <code>false</code> otherwise
     */
    public boolean hasTarget()
    {
        return hasProperty("TARGET");
    }

    /**
     * Specifies the <code>SHAPE</code> attribute of this <code>Area</code>.
     * 
     * @param value either &quot;rect&quot;, &quot;circle&quot;, or
     * &quot;poly&quot;
     */
    public void setShape(String value)
    {
        // The value is stored as given; nothing here checks that it is one of rect, circle or
        // poly.
        setProperty("SHAPE", value);
    }

    /**
     * Returns the <code>SHAPE</code> attribute of this <code>Area</code>,
     * or <code>null</code> if this property has not been set explicitly.
     * 
     * @return the <code>SHAPE</code> attribute of this <code>Area</code>, or <code>null</code>
     */
    public String getShape()
    {
        return getProperty("SHAPE");
    }

    /**
     * Tests whether or not the <code>SHAPE</code> attribute of this <code>Area</code>
     * has been explicitly set.
     *  
     * @return <code>true</code> if this property is set explicitly, <code>false</code> otherwise
     */
    public boolean hasShape()
    {
        return hasProperty("SHAPE");
    }

    /**
     * Specifies the <code>COORDS</code> attribute of this <code>Area</code>.
     * 
     * @param value a comma separated list of shape-dependent coordinate values
     */
    public void setCoords(String value)
    {
        // The string is kept verbatim; the coordinate count and order are not checked against the
        // shape, for example "0,0,10,10" for a rect.
        setProperty("COORDS", value);
    }

    /**
     * Returns the <code>COORDS</code> attribute of this <code>Area</code>,
     * or <code>null</code> if this property has not been set explicitly.
     * 
     * @return the <code>COORDS</code> attribute of this <code>Area</code>, or <code>null</code>
     */
    public String getCoords()
    {
        return getProperty("COORDS");
    }

    /**
     * Tests whether or not the <code>COORDS</code> attribute of this <code>Area</code>
     * has been explicitly set.
     *  
     * @return <code>true</code> if this property is set explicitly, <code>false</code> otherwise
     */
    public boolean hasCoords()
    {
        return hasProperty("COORDS");
    }
}
