package com.lantato.tvc.core.html;

import java.util.Map;

/**
 * <p>The <code>Body</code> class represents "<code>BODY</code>" elements.</p>
 * 
 */
public class Body extends HtmlContainer
{
    /**
     * Constructs a <code>Body</code> without specifying any properties.
     * Individual properties can later be specified by calling one of the
     * <code>set&lt;property&gt;</code>-methods.
     */
    public Body()
    {
        // A null map means no attribute is set until one of the setters below is used.
        this(null);
    }

    /**
     * Constructs a <code>Body</code> with specified properties.
     * 
     * @param properties a map representing name-value pairs for the properties that are to be specified in this <code>Body</code>.
     */
    public Body(Map<String, String> properties)
    {
        // Passes true as the container flag, as Html, Head, Form and Div do.
        super("BODY", properties, true);
    }

///////////////////// Attribute property accessors //////////////////////

    /**
     * Specifies the <code>ALINK</code> attribute of this <code>Body</code>.
     * 
     * @param value the (RGB) color to be used by active links
     */
    public void setALink(String value)
    {
        setProperty("ALINK", value);
    }

    /**
     * Returns the <code>ALINK</code> attribute of this <code>Body</code>,
     * or <code>null</code> if this property has not been set explicitly.
     * 
     * @return the <code>ALINK</code> attribute of this <code>Body</code>, or <code>null</code>
     */
    public String getALink()
    {
        return getProperty("ALINK");
    }

    /**
     * Tests whether or not the <code>ALINK</code> attribute of this <code>Body</code>
     * has been explicitly set.
     *  
     * @return <code>true</code> if this property is set explicitly, <code>false</code> otherwise
     */
    public boolean hasALink()
    {
        return hasProperty("ALINK");
    }

    /**
     * Specifies the <code>BACKGROUND</code> attribute of this <code>Body</code>.
     * 
     * @param value a URL that indicates the resource to be fetched to
     * initialize the background
     */
    public void setBackground(String value)
    {
        setProperty("BACKGROUND", value);
    }

    /**
     * Returns the <code>BACKGROUND</code> attribute of this <code>Body</code>,
     * or <code>null</code> if this property has not been set explicitly.
     * 
     * @return the <code>BACKGROUND</code> attribute of this <code>Body</code>, or <code>null</code>
     */
    public String getBackground()
    {
        return getProperty("BACKGROUND");
    }

    /**
     * Tests whether or not the <code>BACKGROUND</code> attribute of this <code>Body</code>
     * has been explicitly set.
     *  
     * @return <code>true</code> if this property is set explicitly, <code>false</code> otherwise
     */
    public boolean hasBackground()
    {
        return hasProperty("BACKGROUND");
    }

    /**
     * Specifies the <code>BGCOLOR</code> attribute of this <code>Body</code>.
     * 
     * @param value the background color of this <code>Body</code>
     */
    public void setBgColor(String value)
    {
        setProperty("BGCOLOR", value);
    }

    /**
     * Returns the <code>BGCOLOR</code> attribute of this <code>Body</code>,
     * or <code>null</code> if this property has not been set explicitly.
     * 
     * @return the <code>BGCOLOR</code> attribute of this <code>Body</code>, or <code>null</code>
     */
    public String getBgColor()
    {
        return getProperty("BGCOLOR");
    }

    /**
     * Tests whether or not the <code>BGCOLOR</code> attribute of this <code>Body</code>
     * has been explicitly set.
     *  
     * @return <code>true</code> if this property is set explicitly, <code>false</code> otherwise
     */
    public boolean hasBgColor()
    {
        return hasProperty("BGCOLOR");
    }

    /**
     * Specifies the <code>BOTTOMMARGIN</code> attribute of this <code>Body</code> (Internet Explorer only).
     * 
     * @param value the bottom margin of this <code>Body</code>, in pixels
     */
    public void setBottomMargin(int value)
    {
        // Goes through setIntegerProperty, and getBottomMargin reads it with getIntegerProperty,
        // so the two must stay paired on the same key.
        setIntegerProperty("BOTTOMMARGIN", value);
    }

    /**
     * Returns the <code>BOTTOMMARGIN</code> attribute of this <code>Body</code>.
     * 
     * @return the <code>BOTTOMMARGIN</code> attribute of this <code>Body</code>
     */
    public int getBottomMargin()
    {
        // Returns int, not a nullable value; what comes back when BOTTOMMARGIN is unset depends on
        // getIntegerProperty, so call hasBottomMargin first to tell unset from a stored number.
        return getIntegerProperty("BOTTOMMARGIN");
    }

    /**
     * Tests whether or not the <code>BOTTOMMARGIN</code> attribute of this <code>Body</code>
     * has been explicitly set.
     *  
     * @return <code>true</code> if this property is set explicitly, <code>false</code> otherwise
     */
    public boolean hasBottomMargin()
    {
        return hasProperty("BOTTOMMARGIN");
    }

    /**
     * Specifies the <code>CONTENTEDITABLE</code> attribute of this <code>Body</code>
     * (Internet Explorer only).
     * 
     * @param value <code>true</code> or <code>false</code>
     */
    public void setContentEditable(String value)
    {
        // Takes a string, not a boolean, so "true" or "false" is written out exactly as given.
        setProperty("CONTENTEDITABLE", value);
    }

    /**
     * Returns the <code>CONTENTEDITABLE</code> attribute of this <code>Body</code>,
     * or <code>null</code> if this property has not been set explicitly.
     * 
     * @return the <code>CONTENTEDITABLE</code> attribute of this <code>Body</code>, or <code>null</code>
     */
    public String getContentEditable()
    {
        return getProperty("CONTENTEDITABLE");
    }

    /**
     * Tests whether or not the <code>CONTENTEDITABLE</code> attribute of this <code>Body</code>
     * has been explicitly set.
     *  
     * @return <code>true</code> if this property is set explicitly, <code>false</code> otherwise
     */
    public boolean hasContentEditable()
    {
        return hasProperty("CONTENTEDITABLE");
    }

    /**
     * Specifies the <code>LEFTMARGIN</code> attribute of this <code>Body</code>
     * (Internet Explorer only).
     * 
     * @param value the left margin of this <code>Body</code>, in pixels
     */
    public void setLeftMargin(int value)
    {
        // Written as an integer property; read it back with getLeftMargin under the same key.
        setIntegerProperty("LEFTMARGIN", value);
    }

    /**
     * Returns the <code>LEFTMARGIN</code> attribute of this <code>Body</code>.
     * 
     * @return the <code>LEFTMARGIN</code> attribute of this <code>Body</code>
     */
    public int getLeftMargin()
    {
        // The int result cannot signal an unset attribute; use hasLeftMargin to check first.
        return getIntegerProperty("LEFTMARGIN");
    }

    /**
     * Tests whether or not the <code>LEFTMARGIN</code> attribute of this <code>Body</code>
     * has been explicitly set.
     *  
     * @return <code>true</code> if this property is set explicitly, <code>false</code> otherwise
     */
    public boolean hasLeftMargin()
    {
        return hasProperty("LEFTMARGIN");
    }

    /**
     * Specifies the <code>LINK</code> attribute of this <code>Body</code>.
     * 
     * @param value the (RGB) color to be used by unvisited links
     */
    public void setLink(String value)
    {
        setProperty("LINK", value);
    }

    /**
     * Returns the <code>LINK</code> attribute of this <code>Body</code>,
     * or <code>null</code> if this property has not been set explicitly.
     * 
     * @return the <code>LINK</code> attribute of this <code>Body</code>, or <code>null</code>
     */
    public String getLink()
    {
        return getProperty("LINK");
    }

    /**
     * Tests whether or not the <code>LINK</code> attribute of this <code>Body</code>
     * has been explicitly set.
     *  
     * @return <code>true</code> if this property is set explicitly, <code>false</code> otherwise
     */
    public boolean hasLink()
    {
        return hasProperty("LINK");
    }

    /**
     * Specifies the <code>ONLOAD</code> JavaScript event handler of this <code>Body</code>.
     * 
     * @param value the event handler to be called when this Body
     * (or rather, the document it represents) has been fully loaded
     */
    public void setOnLoad(String value)
    {
        // The key is lower-case "onload", unlike the upper-case keys used for the other
        // attributes; getOnLoad and hasOnLoad must use this same spelling.
        setProperty("onload", value);
    }

    /**
     * Returns the <code>ONLOAD</code> JavaScript event handler of this <code>Body</code>,
     * or <code>null</code> if this property has not been set explicitly.
     * 
     * @return the <code>ONLOAD</code> JavaScript event handler of this <code>Body</code>, or <code>null</code>
     */
    public String getOnLoad()
    {
        // Must use the lower-case "onload" key that setOnLoad writes, or the handler will not be
        // found.
        return getProperty("onload");
    }

    /**
     * Tests whether or not the <code>ONLOAD</code> JavaScript event handler of this <code>Body</code>
     * has been explicitly set.
     *  
     * @return <code>true</code> if this property is set explicitly, <code>false</code> otherwise
     */
    public boolean hasOnLoad()
    {
        // Also lower-case, to match setOnLoad; an upper-case lookup would report the handler as
        // unset.
        return hasProperty("onload");
    }

    /**
     * Specifies the <code>RIGHTMARGIN</code> attribute of this <code>Body</code>
     * (Internet Explorer only).
     * 
     * @param value the right margin of this <code>Body</code>, in pixels
     */
    public void setRightMargin(int value)
    {
        // Stored through setIntegerProperty; getRightMargin reads it back as an int.
        setIntegerProperty("RIGHTMARGIN", value);
    }

    /**
     * Returns the <code>RIGHTMARGIN</code> attribute of this <code>Body</code>.
     * 
     * @return the <code>RIGHTMARGIN</code> attribute of this <code>Body</code>
     */
    public int getRightMargin()
    {
        // An int return cannot mean unset; use hasRightMargin to tell the two apart.
        return getIntegerProperty("RIGHTMARGIN");
    }

    /**
     * Tests whether or not the <code>RIGHTMARGIN</code> attribute of this <code>Body</code>
     * has been explicitly set.
     *  
     * @return <code>true</code> if this property is set explicitly, <code>false</code> otherwise
     */
    public boolean hasRightMargin()
    {
        return hasProperty("RIGHTMARGIN");
    }

    /**
     * Specifies the <code>SCROLL</code> attribute of this <code>Body</code>,
     * indicating whether or not scrollbars should be displayed (Internet Explorer only).
     * 
     * @param value <code>true</code> or <code>false</code>
     */
    public void setScroll(String value)
    {
        // Takes a string, so the value is kept exactly as the caller spells it.
        setProperty("SCROLL", value);
    }

    /**
     * Returns the <code>SCROLL</code> attribute of this <code>Body</code>,
     * or <code>null</code> if this property has not been set explicitly.
     * 
     * @return the <code>SCROLL</code> attribute of this <code>Body</code>, or <code>null</code>
     */
    public String getScroll()
    {
        return getProperty("SCROLL");
    }

    /**
     * Tests whether or not the <code>SCROLL</code> attribute of this <code>Body</code>
     * has been explicitly set.
     *  
     * @return <code>true</code> if this property is set explicitly, <code>false</code> otherwise
     */
    public boolean hasScroll()
    {
        return hasProperty("SCROLL");
    }

    /**
     * Specifies the <code>TEXT</code> attribute of this <code>Body</code>.
     * 
     * @param value the color of the document's text
     */
    public void setText(String value)
    {
        setProperty("TEXT", value);
    }

    /**
     * Returns the <code>TEXT</code> attribute of this <code>Body</code>,
     * or <code>null</code> if this property has not been set explicitly.
     * 
     * @return the <code>TEXT</code> attribute of this <code>Body</code>, or <code>null</code>
     */
    public String getText()
    {
        return getProperty("TEXT");
    }

    /**
     * Tests whether or not the <code>TEXT</code> attribute of this <code>Body</code>
     * has been explicitly set.
     *  
     * @return <code>true</code> if this property is set explicitly, <code>false</code> otherwise
     */
    public boolean hasText()
    {
        return hasProperty("TEXT");
    }

    /**
     * Specifies the <code>TOPMARGIN</code> attribute of this <code>Body</code>
     * (Internet Explorer only).
     * 
     * @param value the top margin of this <code>Body</code>, in pixels
     */
    public void setTopMargin(int value)
    {
        // Integer property; paired with getTopMargin under the same key.
        setIntegerProperty("TOPMARGIN", value);
    }

    /**
     * Returns the <code>TOPMARGIN</code> attribute of this <code>Body</code>.
     * 
     * @return the <code>TOPMARGIN</code> attribute of this <code>Body</code>
     */
    public int getTopMargin()
    {
        // The int result is only meaningful when hasTopMargin is true.
        return getIntegerProperty("TOPMARGIN");
    }

    /**
     * Tests whether or not the <code>TOPMARGIN</code> attribute of this <code>Body</code>
     * has been explicitly set.
     *  
     * @return <code>true</code> if this property is set explicitly, <code>false</code> otherwise
     */
    public boolean hasTopMargin()
    {
        return hasProperty("TOPMARGIN");
    }

    /**
     * Specifies the <code>VLINK</code> attribute of this <code>Body</code>.
     * 
     * @param value the (RGB) color to be used by visited links
     */
    public void setVLink(String value)
    {
        setProperty("VLINK", value);
    }

    /**
     * Returns the <code>VLINK</code> attribute of this <code>Body</code>,
     * or <code>null</code> if this property has not been set explicitly.
     * 
     * @return the <code>VLINK</code> attribute of this <code>Body</code>, or <code>null</code>
     */
    public String getVLink()
    {
        return getProperty("VLINK");
    }

    /**
     * Tests whether or not the <code>VLINK</code> attribute of this <code>Body</code>
     * has been explicitly set.
     *  
     * @return <code>true</code> if this property is set explicitly, <code>false</code> otherwise
     */
    public boolean hasVLink()
    {
        return hasProperty("VLINK");
    }

}
