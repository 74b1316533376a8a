package com.lantato.tvc.core.html;

import java.util.Map;

/**
 * <p>The <code>Frame</code> class represents "<code>FRAME</code>" elements.</p>
 * 
 */
public class Frame extends HtmlContainer
{
    /**
     * Constructs a <code>Frame</code> without specifying any properties.
     * Individual properties can later be specified by calling one of the
     * <code>set&lt;property&gt;</code>-methods.
     */
    public Frame()
    {
        // A null map leaves every frame attribute unset.
        this(null);
    }

    /**
     * Constructs a <code>Frame</code> with specified properties.
     * 
     * @param properties a map representing name-value pairs for the properties that are to be specified in this <code>Frame</code>.
     */
    public Frame(Map<String, String> properties)
    {
        // Passes false as the container flag, as B and FrameSet do.
        super("FRAME", properties, false);
    }

///////////////////// Attribute property accessors //////////////////////

    /**
     * Specifies the <code>FRAMEBORDER</code> attribute of this <code>Frame</code>.
     * 
     * @param value border flag for the frame. Must be either <b>0</b> or <b>1</b>.
     */
    public void setFrameBorder(int value)
    {
        // The 0-or-1 rule in the doc is not enforced; any int is stored as given.
        setIntegerProperty("FRAMEBORDER", value);
    }

    /**
     * Returns the <code>FRAMEBORDER</code> attribute of this <code>Frame</code>.
     * 
     * @return the <code>FRAMEBORDER</code> attribute of this <code>Frame</code>
     */
    public int getFrameBorder()
    {
        // The int return cannot mean unset; check hasFrameBorder first.
        return getIntegerProperty("FRAMEBORDER");
    }

    /**
     * Tests whether or not the <code>FRAMEBORDER</code> attribute of this <code>Frame</code>
     * has been explicitly set.
     *  
     * @return <code>true</code> if this property is set explicitly, <code>false</code> otherwise
     */
    public boolean hasFrameBorder()
    {
        return hasProperty("FRAMEBORDER");
    }

    /**
     * Specifies the <code>MARGINHEIGHT</code> attribute of this <code>Frame</code>.
     * 
     * @param value the margin height of this <code>Frame</code>, in pixels
     */
    public void setMarginHeight(int value)
    {
        setIntegerProperty("MARGINHEIGHT", value);
    }

    /**
     * Returns the <code>MARGINHEIGHT</code> attribute of this <code>Frame</code>.
     * 
     * @return the <code>MARGINHEIGHT</code> attribute of this <code>Frame</code>
     */
    public int getMarginHeight()
    {
        // Only meaningful when hasMarginHeight is true, because an int has no unset value.
        return getIntegerProperty("MARGINHEIGHT");
    }

    /**
     * Tests whether or not the <code>MARGINHEIGHT</code> attribute of this <code>Frame</code>
     * has been explicitly set.
     *  
     * @return <code>true</code> if this property is set explicitly, <code>false</code> otherwise
     */
    public boolean hasMarginHeight()
    {
        return hasProperty("MARGINHEIGHT");
    }

    /**
     * Specifies the <code>MARGINWIDTH</code> attribute of this <code>Frame</code>.
     * 
     * @param value the margin width of this <code>Frame</code>, in pixels
     */
    public void setMarginWidth(int value)
    {
        setIntegerProperty("MARGINWIDTH", value);
    }

    /**
     * Returns the <code>MARGINWIDTH</code> attribute of this <code>Frame</code>.
     * 
     * @return the <code>MARGINWIDTH</code> attribute of this <code>Frame</code>
     */
    public int getMarginWidth()
    {
        // Only meaningful when hasMarginWidth is true, for the same reason.
        return getIntegerProperty("MARGINWIDTH");
    }

    /**
     * Tests whether or not the <code>MARGINWIDTH</code> attribute of this <code>Frame</code>
     * has been explicitly set.
     *  
     * @return <code>true</code> if this property is set explicitly, <code>false</code> otherwise
     */
    public boolean hasMarginWidth()
    {
        return hasProperty("MARGINWIDTH");
    }

    /**
     * Returns the <code>NORESIZE</code> attribute of this <code>Frame</code>,
     * or <code>null</code> if this property has not been set explicitly.
     * 
     * @return the <code>NORESIZE</code> attribute of this <code>Frame</code>, or <code>null</code>
     * @see #hasNoresize
     */
    public String getNoresize()
    {
        // NORESIZE is written by setBooleanProperty, so this string is whatever that method
        // stores; use hasNoresize to test the flag.
        return getProperty("NORESIZE");
    }

    /**
     * Returns <code>true</code> if this <code>Frame</code> has been marked as non resizing
     * (i.e., its <code>NORESIZE</code> property has been set).
     * 
     * @return <code>true</code> if the <code>NORESIZE</code> attribute of this <code>Frame</code> is set
     * @see #getNoresize
     */
    public boolean hasNoresize()
    {
        return hasProperty("NORESIZE");
    }

    /**
     * Sets or resets the <code>NORESIZE</code> attribute of this <code>Frame</code>.
     * 
     * @param value <code>true</code> for setting this <code>Frame</code> non resizing,
     * <code>false</code> for resetting it resizing
     */
    public void setNoresize(boolean value)
    {
        // True and false both go through setBooleanProperty, unlike Div.setNoWrap, which removes
        // its key itself; how false is represented is up to that method.
        setBooleanProperty("NORESIZE", value);
    }

    /**
     * Specifies the <code>SCROLLING</code> attribute of this <code>Frame</code>.
     * 
     * @param value either &quot;yes&quot;, &quot;no&quot;, or &quot;auto&quot;
     */
    public void setScrolling(String value)
    {
        // The value is not checked against yes, no or auto.
        setProperty("SCROLLING", value);
    }

    /**
     * Returns the <code>SCROLLING</code> attribute of this <code>Frame</code>,
     * or <code>null</code> if this property has not been set explicitly.
     * 
     * @return the <code>SCROLLING</code> attribute of this <code>Frame</code>, or <code>null</code>
     */
    public String getScrolling()
    {
        return getProperty("SCROLLING");
    }

    /**
     * Tests whether or not the <code>SCROLLING</code> attribute of this <code>Frame</code>
     * has been explicitly set.
     *  
     * @return <code>true</code> if this property is set explicitly, <code>false</code> otherwise
     */
    public boolean hasScrolling()
    {
        return hasProperty("SCROLLING");
    }

    /**
     * Specifies the <code>SRC</code> attribute of this <code>Frame</code>.
     * 
     * @param value a <code>URL</code> that defines the source for this <code>Frame</code>
     */
    public void setSrc(String value)
    {
        setProperty("SRC", value);
    }

    /**
     * Returns the <code>SRC</code> attribute of this <code>Frame</code>,
     * or <code>null</code> if this property has not been set explicitly.
     * 
     * @return the <code>SRC</code> attribute of this <code>Frame</code>, or <code>null</code>
     */
    public String getSrc()
    {
        return getProperty("SRC");
    }

    /**
     * Tests whether or not the <code>SRC</code> attribute of this <code>Frame</code>
     * has been explicitly set.
     *  
     * @return <code>true</code> if this property is set explicitly, <code>false</code> otherwise
     */
    public boolean hasSrc()
    {
        return hasProperty("SRC");
    }

}
