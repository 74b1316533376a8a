package com.lantato.tvc.core.html;

import java.util.Map;

/**
 * Th is a HTML component class for representing a HTML &lt;TH&gt; table cell element.
 *
 */
public class Th extends HtmlContainer {
    
    /**
     * Creates a &lt;TH&gt; without any initial properties.
     */    
    public Th() {
        // Null properties means the element starts with no attributes.
        this(null);
    }
    
    /**
     * Creates a &lt;TH&gt; with the specified properties.
     * 
     * @param properties the element properties
     */
    public Th(Map<String, String> properties) {
        // The tag name is passed to the container as "TH"; the third argument is passed as true,
        // as for the other table elements here.
        super("TH", properties, true);
    }
    
    /**
     * Sets the horizontal alignment of the cell element.
     * 
     * @param value the horizontal alignment ("left", "center", "right")
     * @see #getAlign()
     * @see #hasAlign()
     */    
    public void setAlign(String value) {
        // Passing the value straight through, without checking it against the listed alignments.
        setProperty("ALIGN", value);
    }
    
    /** 
     * Returns the cell element horizontal alignment.
     * 
     * @return the horizontal alignment, or null if not set
     * @see #setAlign(String)
     */ 
    public String getAlign() {
        return getProperty("ALIGN");
    }
    
    /** 
     * Tests whether the cell element has a horizontal alignment set.
     * 
     * @return true if the cell element has a horizontal alignment, otherwise false
     * @see #getAlign().
     */
    public boolean hasAlign() {
        return hasProperty("ALIGN");
    }

    /**
     * Sets the cell element background color.
     * 
     * @param value the background color
     * @see #getBgColor()
     * @see #hasBgColor()
     */
    public void setBgColor(String value) {
        setProperty("BGCOLOR", value);
    }     
    
    /** 
     * Returns the cell element background color.
     * 
     * @return the background color, or null if not set
     * @see #setBgColor(String)
     */    
    public String getBgColor() {
        return getProperty("BGCOLOR");
    }
    
    /** 
     * Tests whether the cell element has a background color set.
     * 
     * @return true if the cell element has a background color, otherwise false
     * @see #getBgColor()
     */
    public boolean hasBgColor() {
        return hasProperty("BGCOLOR");
    }

    /** 
     * Sets the cell element border color.
     * 
     * @param value the border color
     * @see #getBorderColor()
     * @see #hasBorderColor()
     */    
    public void setBorderColor(String value) {
        setProperty("BORDERCOLOR", value);
    }
    
    /** 
     * Returns the cell element border color.
     * 
     * @return the border color, or null if not set
     * @see #setBorderColor(String)
     */    
    public String getBorderColor() {
        return getProperty("BORDERCOLOR");
    }
    
    /** 
     * Tests whether the cell element has a border color set.
     * 
     * @return true if the cell element has a border color, otherwise false
     * @see #setBorderColor(String)
     */  
    public boolean hasBorderColor() {
        return hasProperty("BORDERCOLOR");
    }
    
    /**
     * Sets the column span of the cell element.
     * 
     * @param value the column span (1 or greater)
     * @see #getColSpan()
     * @see #hasColSpan()
     */    
    public void setColSpan(int value) {
        // Stored as an integer property; the documented range of 1 or greater is not checked here.
        setIntegerProperty("COLSPAN", value);
    }
    
    /** 
     * Returns the column span of the cell element.
     * 
     * @return the column span (1 or greater)
     * @see #setColSpan(int)
     */    
    public int getColSpan() {
        // Only meaningful when hasColSpan() is true.
        return getIntegerProperty("COLSPAN");
    }
    
    /**
     * Tests whether the cell element has a column span set.
     * 
     * @return true if the cell element has a column span, otherwise false
     * @see #setColSpan(int)
     */
    public boolean hasColSpan() {
        return hasProperty("COLSPAN");
    }
    
    /**
     * Sets the height of the cell element.
     * 
     * @param value the height in pixels (0 or greater)
     * @see #getHeight()
     * @see #hasHeight()
     */    
    public void setHeight(int value) {
        // The documented range of 0 or greater is not checked here.
        setIntegerProperty("HEIGHT", value);
    }
    
    /**
     * Returns the height of the cell element.
     * 
     * @return the height in pixels (0 or greater)
     * @see #setHeight(int)
     */    
    public int getHeight() {
        return getIntegerProperty("HEIGHT");
    }
    
    /**
     * Tests whether the cell element has a height set.
     * 
     * @return true if the cell element has a height set, otherwise false
     * @see #setHeight(int)
     */
    public boolean hasHeight() {
        return hasProperty("HEIGHT");
    }
    
    /**
     * Sets whether to word wrap the cell element contents.
     * 
     * @param value true if the contents should not be word wrapped, otherwise false
     * @see #getNoWrap()
     * @see #hasNoWrap()
     */    
    public void setNoWrap(boolean value) {
        // NOWRAP is a bare attribute, so setting it stores a null value and clearing it removes
        // the property, rather than storing "false".
        if (value)
            setProperty("NOWRAP", null);
        else
            unsetProperty("NOWRAP");
    }
    
    /**
     * Tests whether the cell element contents are not word wrapped.
     * 
     * @return true if cell element contents are not word wrapped, otherwise false
     * @see #setNoWrap(boolean)
     */
    public boolean getNoWrap() {
        // Presence of NOWRAP is the whole state, so this returns the same as hasNoWrap().
        return hasProperty("NOWRAP");
    }
    
    /**
     * Tests whether the cell element contents are not word wrapped.
     * 
     * @return true if cell element contents are not word wrapped, otherwise false
     * @see #setNoWrap(boolean)
     */
    public boolean hasNoWrap() {
        return hasProperty("NOWRAP");
    }
    
    /**
     * Sets the row span of the cell element.
     * 
     * @param value the row span (1 or greater)
     * @see #getRowSpan()
     * @see #hasRowSpan()
     */    
    public void setRowSpan(int value) {
        // Stored as an integer property; the documented range of 1 or greater is not checked here.
        setIntegerProperty("ROWSPAN", value);
    }
    
    /**
     * Returns the row span of the cell element.
     * 
     * @return the row span (1 or greater)
     * @see #setRowSpan(int)
     */    
    public int getRowSpan() {
        return getIntegerProperty("ROWSPAN");
    }
    
    /**
     * Tests whether the cell element has a row span set.
     * 
     * @return true if the cell element has a row span, otherwise false
     * @see #setRowSpan(int)
     */
    public boolean hasRowSpan() {
        return hasProperty("ROWSPAN");
    }
    
    /**
     * Sets the cell element vertical alignment.
     * 
     * @param value the vertical alignment ("top", "middle", "bottom", "baseline")
     * @see #getVAlign()
     * @see #hasVAlign()
     */    
    public void setVAlign(String value) {
        setProperty("VALIGN", value);
    }
    
    /**
     * Returns the cell element vertical alignment.
     * 
     * @return the vertical alignment, or null if not set
     * @see #setVAlign(String)
     */    
    public String getVAlign() {
        return getProperty("VALIGN");
    }
    
    /**
     * Tests whether the cell element has a vertical alignment set.
     * 
     * @return true if the cell element has a vertical alignment, otherwise false
     * @see #setVAlign(String)
     */
    public boolean hasVAlign() {
        return hasProperty("VALIGN");
    }
    
    /**
     * Sets the width of the cell element.
     * 
     * @param value the width in pixels (0 or greater)
     * @see #getWidth()
     * @see #hasWidth()
     */    
    public void setWidth(int value) {
        // The documented range of 0 or greater is not checked here.
        setIntegerProperty("WIDTH", value);
    }
    
    /**
     * Returns the width of the cell element.
     * 
     * @return the width in pixels (0 or greater)
     * @see #setWidth(int)
     */    
    public int getWidth() {
        // Only meaningful when hasWidth() is true.
        return getIntegerProperty("WIDTH");
    }
    
    /**
     * Tests whether the cell element has a width set.
     * 
     * @return true if the cell element has a width set, otherwise false
     * @see #setWidth(int)
     */
    public boolean hasWidth() {
        return hasProperty("WIDTH");
    }
    
}
