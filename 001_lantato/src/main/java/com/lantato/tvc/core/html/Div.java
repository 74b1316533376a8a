package com.lantato.tvc.core.html;

import java.util.Map;

/**
 * <p>The <code>Div</code> class represents "<code>DIV</code>" (division)
 * elements.</p>
 * 
 */
public class Div extends HtmlContainer
{
    /**
     * Constructs a <code>Div</code> without specifying any properties.
     */
    public Div()
    {
        // Every constructor funnels into the two-argument one, so the text handling happens in one
        // place.
        this(null, null);
    }

    /**
     * Constructs a <code>Div</code> with specified properties.
     *  
     * @param properties a map representing name-value pairs for the properties that are to be specified in this <code>Div</code>.
     */
    public Div(Map<String, String> properties)
    {
        this(properties, null);
    }
    
    /**
     * Constructs a <code>Div</code> with a specified text.
     *
     * @param text the textual contents of this <code>Div</code> element
     */
    public Div(String text)
    {
        this(null, text);
    }

    /**
     * Constructs a <code>Div</code> with a specified text, and with specified properties.
     *  
     * @param properties a map representing name-value pairs for the properties that are to be specified in this <code>Div</code>.
     * @param text the textual contents of this <code>Div</code> element, or <code>null</code> for none
     */
    public Div(Map<String, String> properties, String text)
    {
        super("DIV", properties, true);
        // A null text adds no child, so new Div() and new Div(map) start empty.
        if (text != null)
            add(text);
    }

///////////////////// Attribute property accessors //////////////////////

    /**
     * Specifies the <code>NOWRAP</code> attribute of this <code>Div</code> (Internet Explorer only).
     *  
     * <p>If this boolean method argument is <code>true</code>, the <code>NOWRAP</code> attribute is added to this
     * <code>Div</code>, turning on "no wrap" of lines within the <code>&lt;DIV&gt;</code> &hellip; <code>&lt;/DIV&gt;</code> section.
     * If this argument is <code>false</code>, any previously set <code>NOWRAP</code> attribute of
     * this <code>Div</code> is removed.</p>
     * 
     * @param value <code>true</code> if lines within this <code>Div</code> should not be wrapped, <code>false</code> otherwise
     */
    public void setNoWrap(boolean value)
    {
        // True stores the key with a null value as a bare flag attribute; false removes the key
        // outright instead of storing a value.
        if (value)
            setProperty("NOWRAP", null);
        else
            unsetProperty("NOWRAP");
    }

    /**
     * Tests whether or not the <code>NOWRAP</code> attribute of this <code>Div</code>
     * has been explicitly set.
     *  
     * @return <code>true</code> if this property is set explicitly, <code>false</code> otherwise
     */
    public boolean getNoWrap()
    {
        // Reads presence only, since the stored value is always null; this gives the same result
        // as hasNoWrap.
        return hasProperty("NOWRAP");
    }
 
    /**
     * Tests whether or not the <code>NOWRAP</code> attribute of this <code>Div</code>
     * has been explicitly set.
     *  
     * @return <code>true</code> if this property is set explicitly, <code>false</code> otherwise
     * @see #getNoWrap() getNoWrap
     */
    public boolean hasNoWrap()
    {
        return hasProperty("NOWRAP");
    }

 }
