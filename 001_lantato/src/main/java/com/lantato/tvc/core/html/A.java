package com.lantato.tvc.core.html;

import java.util.Map;

/**
 * <p>The <code>A</code> class represents "<code>A HREF</code>" container elements.</p>
 * 
 */
public class A extends HtmlContainer
{
    /**
     * Constructs an <code>A</code> with no properties specified.
     */
    public A()
    {
        // Delegates with a null map, so an A built this way starts with no properties and gets
        // them only through the setters.
        this(null);
    }

    /**
     * Constructs an <code>A</code> with specified properties.
     * 
     * @param properties a map representing name-value pairs for the properties that are to be specified in this <code>A</code>.
     */
    public A(Map<String, String> properties)
    {
        // The third argument is true here but false for B, Frame and FrameSet; its meaning lives
        // in HtmlContainer, so keep it matched to the sibling elements of the same kind.
        super("A",  properties,true);
    }

    /**
     * Specifies the <code>HREF</code> attribute of this <code>A</code>.
     * 
     * @param value a valid URL that defines the target for this <code>A</code>
     */
    public void setHref(String value)
    {
        // The key is the upper-case name "HREF"; getHref and hasHref must use the same spelling to
        // see this value.
        setProperty("HREF", value);
    }

    /**
     * Returns the <code>HREF</code> attribute of this <code>A</code>,
     * or <code>null</code> if this property has not been set explicitly.
     * 
     * @return the <code>HREF</code> attribute of this <code>A</code>, or <code>null</code>
     */
    public String getHref()
    {
        return getProperty("HREF");
    }

    /**
     * Tests whether or not the <code>HREF</code> attribute of this <code>A</code>
     * has been explicitly set.
     *  
     * @return <code>true</code> if this property is set explicitly, <code>false</code> otherwise
     */
    public boolean hasHref()
    {
        return hasProperty("HREF");
    }

    /**
     * Specifies the <code>TARGET</code> attribute of this <code>A</code>.
     * 
     * @param value the name of a frame or a predefined value
     */
    public void setTarget(String value)
    {
        // Stored under "TARGET"; getTarget and hasTarget read back only this exact key.
        setProperty("TARGET", value);
    }

    /**
     * Returns the <code>TARGET</code> attribute of this <code>A</code>,
     * or <code>null</code> if this property has not been set explicitly.
     * 
     * @return the <code>TARGET</code> attribute of this <code>A</code>, or <code>null</code>
     */
    public String getTarget()
    {
        return getProperty("TARGET");
    }

    /**
     * Tests whether or not the <code>TARGET</code> attribute of this <code>A</code>
     * has been explicitly set.
     *  
     * @return <code>true</code> if this property is set explicitly, <code>false</code> otherwise
     */
    public boolean hasTarget()
    {
        return hasProperty("TARGET");
    }
}
