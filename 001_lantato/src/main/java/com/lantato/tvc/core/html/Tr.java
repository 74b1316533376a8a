package com.lantato.tvc.core.html;

import java.util.Map;

/**
 * Tr is a HTML component class for representing a HTML &lt;TR&gt; table row element.
 *
 */
public class Tr extends HtmlContainer {
    
    /**
     * Creates a &lt;TR&gt; without initial properties.
     */
    public Tr() {
        this(null);
    }
    
    /**
     * Returns a new &lt;TD&gt; component which is added at the end of this row.
     * 
     * @return the new and added &lt;TD&gt; element
     */
    public Td addTd() {
        Td result = new Td();
        // The new cell takes this row's indent, so it lines up under the row when written.
        result.setIndent(getIndent());
        add(result);
        return result;
    }
    
    /**
     * Returns a new &lt;TH&gt; component which is added at the end of this row.
     * 
     * @return the new and added &lt;TH&gt; element
     */
    public Th addTh() {
        Th result = new Th();
        // The new header cell takes this row's indent, like addTd().
        result.setIndent(getIndent());
        add(result);
        return result;
    }
    
    /**
     * Creates a &lt;TR&gt; with the specified initial properties.
     * 
     * @param properties the element properties
     */
    public Tr(Map<String, String> properties) {
        // The tag name is passed to the container as "TR"; the third argument is passed as true.
        super("TR", properties, true);
    }
    
    /**
     * Sets the horizontal alignment of the row element.
     * 
     * @param value the horizontal alignment ("left", "center", "right")
     * @see #getAlign()
     * @see #hasAlign()
     */    
    public void setAlign(String value) {
        setProperty("ALIGN", value);
    }
    
    /**
     * Returns the horizontal alignment of the row element.
     * 
     * @return the horizontal alignment, or null if not set
     * @see #setAlign(String)
     */    
    public String getAlign() {
        return getProperty("ALIGN");
    }
    
    /**
     * Tests whether the row element has a horizontal alignment set.
     * 
     * @return true if the row element has a horizontal alignment, otherwise false
     * @see #setAlign(String)
     */
    public boolean hasAlign() {
        return hasProperty("ALIGN");
    }
    
    /**
     * Sets the background color of the row element.
     * 
     * @param value the background color
     * @see #getBgColor()
     * @see #hasBgColor()
     */
    public void setBgColor(String value) {
        setProperty("BGCOLOR", value);
    }

    /**
     * Returns the background color of the row element.
     * 
     * @return the background color, or null if not set
     * @see #setBgColor(String)
     */    
    public String getBgColor() {
        return getProperty("BGCOLOR");
    }
    
    /**
     * Tests whether the row element has a background color set.
     * 
     * @return true if the row element has a background color, otherwise false
     * @see #setBgColor(String)
     */
    public boolean hasBgColor() {
        return hasProperty("BGCOLOR");
    }
    
    /**
     * Sets the border color of the row element.
     * 
     * @param value the border color
     * @see #getBorderColor()
     * @see #hasBorderColor()
     */    
    public void setBorderColor(String value) {
        setProperty("BORDERCOLOR", value);
    }
    
    /**
     * Returns the border color of the row element.
     * 
     * @return the border color, or null if not set
     * @see #setBorderColor(String)
     */    
    public String getBorderColor() {
        return getProperty("BORDERCOLOR");
    }
    
    /**
     * Tests whether the row element has a border color set.
     * 
     * @return true if the row element has a border color, otherwise false
     * @see #setBorderColor(String)
     */
    public boolean hasBorderColor() {
        return hasProperty("BORDERCOLOR");
    }
    
    /**
     * Sets the height of the row element.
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
     * Returns the height of the row element.
     * 
     * @return the height in pixels (0 or greater)
     * @see #setHeight(int)
     */    
    public int getHeight() {
        return getIntegerProperty("HEIGHT");
    }
    
    /**
     * Tests whether the row element has a height set.
     * 
     * @return true if the row element has a height set, otherwise false
     * @see #setHeight(int)
     */
    public boolean hasHeight() {
        return hasProperty("HEIGHT");
    }
    
    /**
     * Sets the vertical alignment of the row element.
     * 
     * @param value the vertical alignment ("top", "middle", "bottom", "baseline")
     * @see #getVAlign()
     * @see #hasVAlign()
     */    
    public void setVAlign(String value) {
        setProperty("VALIGN", value);
    }
    
    /**
     * Returns the vertical alignment of the row element.
     * 
     * @return the vertical alignment, or null if not set
     * @see #setVAlign(String)
     */    
    public String getVAlign() {
        return getProperty("VALIGN");
    }
    
    /**
     * Tests whether the row element has a vertical alignment set.
     * 
     * @return true if the row element has a vertical alignment, otherwise false
     * @see #setVAlign(String)
     */
    public boolean hasVAlign() {
        return hasProperty("VALIGN");
    }
    
    /**
     * Sets the width of the row element.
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
     * Returns the width of the row element.
     * 
     * @return the width in pixels (0 or greater)
     * @see #setWidth(int)
     */    
    public int getWidth() {
        return getIntegerProperty("WIDTH");
    }
    
    /**
     * Tests whether the row element has a width set.
     * 
     * @return true if the row element has a width set, otherwise false
     * @see #setWidth(int)
     */
    public boolean hasWidth() {
        return hasProperty("WIDTH");
    }
}
