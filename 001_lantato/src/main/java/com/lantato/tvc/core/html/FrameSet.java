package com.lantato.tvc.core.html;

import java.util.Map;

/**
 * The <code>FrameSet</code> class represents "<code>FRAMESET</code>" elements.
 */
public class FrameSet extends HtmlContainer
{

    /**
     * Constructs a <code>FrameSet</code> without specifying any properties.
     * Individual properties can later be specified by calling one of the
     * <code>set&lt;property&gt;</code>-methods.
     */
    public FrameSet()
    {
        // A null map leaves the frameset layout unset.
        this(null);
    }
    
    /**
     * Constructs a <code>FrameSet</code> with specified properties.
     * 
     * @param properties a map representing name-value pairs for the properties that are to be specified in this <code>FrameSet</code>.
     */
    public FrameSet(Map<String, String> properties)
    {
        // Passes false as the container flag, as Frame and B do.
        super("FRAMESET", properties, false);
    }

///////////////////// Attribute property accessors //////////////////////

    /**
     * Specifies the <code>BORDER</code> attribute of this <code>FrameSet</code>
     * (Internet Explorer only).
     * 
     * @param value the border attribute of this FrameSet, in pixels
     */
    public void setBorder(int value)
    {
        // Any int is accepted; no range check is done here.
        setIntegerProperty("BORDER", value);
    }

    /**
     * Returns the <code>BORDER</code> attribute of this <code>FrameSet</code>.
     * 
     * @return the <code>BORDER</code> attribute of this <code>FrameSet</code>
     */
    public int getBorder()
    {
        // Only meaningful when hasBorder is true.
        return getIntegerProperty("BORDER");
    }

    /**
     * Tests whether or not the <code>BORDER</code> attribute of this <code>FrameSet</code>
     * has been explicitly set.
     *  
     * @return <code>true</code> if this property is set explicitly, <code>false</code> otherwise
     */
    public boolean hasBorder()
    {
        return hasProperty("BORDER");
    }

    /**
     * Specifies the <code>FRAMESPACING</code> attribute of this <code>FrameSet</code>
     * (Internet Explorer only).
     * 
     * @param value the frame spacing of this FrameSet, in pixels
     */
    public void setFrameSpacing(int value)
    {
        setIntegerProperty("FRAMESPACING", value);
    }

    /**
     * Returns the <code>FRAMESPACING</code> attribute of this <code>FrameSet</code>.
     * 
     * @return the <code>FRAMESPACING</code> attribute of this <code>FrameSet</code>
     */
    public int getFrameSpacing()
    {
        // Only meaningful when hasFrameSpacing is true.
        return getIntegerProperty("FRAMESPACING");
    }

    /**
     * Tests whether or not the <code>FRAMESPACING</code> attribute of this <code>FrameSet</code>
     * has been explicitly set.
     *  
     * @return <code>true</code> if this property is set explicitly, <code>false</code> otherwise
     */
    public boolean hasFrameSpacing()
    {
        return hasProperty("FRAMESPACING");
    }

    /**
     * Specifies the <code>FRAMEBORDER</code> attribute of this <code>FrameSet</code>.
     * 
     * @param value border flag for the frameset. Must be either <b>0</b> or <b>1</b>.
     */
    public void setFrameBorder(int value)
    {
        // The 0-or-1 rule is not enforced; any int is stored.
        setIntegerProperty("FRAMEBORDER", value);
    }

    /**
     * Returns the <code>FRAMEBORDER</code> attribute of this <code>FrameSet</code>.
     * 
     * @return the <code>FRAMEBORDER</code> attribute of this <code>FrameSet</code>
     */
    public int getFrameBorder()
    {
        // Only meaningful when hasFrameBorder is true.
        return getIntegerProperty("FRAMEBORDER");
    }

    /**
     * Tests whether or not the <code>FRAMEBORDER</code> attribute of this
     * <code>FrameSet</code> has been explicitly set.
     *
     * @return <code>true</code> if this property is set explicitly,
     * <code>false</code> otherwise
     */
    public boolean hasFrameBorder()
    {
        return hasProperty("FRAMEBORDER");
    }

    /**
     * Specifies the <code>ROWS</code> attribute of this <code>FrameSet</code>.
     * 
     * @param value a comma separated list of values that defines the row
     * layout for this FrameSet
     */
    public void setRows(String value)
    {
        // The string is kept as given, for example "50%,*".
        setProperty("ROWS", value);
    }

    /**
     * Returns the <code>ROWS</code> attribute of this <code>FrameSet</code>,
     * or <code>null</code> if this property has not been set explicitly.
     * 
     * @return the <code>ROWS</code> attribute of this <code>FrameSet</code>, or <code>null</code>
     */
    public String getRows()
    {
        return getProperty("ROWS");
    }

    /**
     * Tests whether or not the <code>ROWS</code> attribute of this <code>FrameSet</code>
     * has been explicitly set.
     *  
     * @return <code>true</code> if this property is set explicitly, <code>false</code> otherwise
     */
    public boolean hasRows()
    {
        return hasProperty("ROWS");
    }

    /**
     * Specifies the <code>COLS</code> attribute of this <code>FrameSet</code>.
     * 
     * @param value a comma separated list of values that defines the
     * column layout for this FrameSet
     */
    public void setCols(String value)
    {
        // Kept verbatim; the number of entries is not checked against the number of child frames.
        setProperty("COLS", value);
    }

    /**
     * Returns the <code>COLS</code> attribute of this <code>FrameSet</code>,
     * or <code>null</code> if this property has not been set explicitly.
     * 
     * @return the <code>COLS</code> attribute of this <code>FrameSet</code>, or <code>null</code>
     */
    public String getCols()
    {
        return getProperty("COLS");
    }

    /**
     * Tests whether or not the <code>COLS</code> attribute of this <code>FrameSet</code>
     * has been explicitly set.
     *  
     * @return <code>true</code> if this property is set explicitly, <code>false</code> otherwise
     */
    public boolean hasCols()
    {
        return hasProperty("COLS");
    }

    /**
     * Adds to this <code>FrameSet</code> another, nested, <code>FrameSet</code>.
     * 
     * @param frameSet the nested frameset to be added
     * @return a reference to the added <code>FrameSet</code> object
     */
    public FrameSet addFrameSet(FrameSet frameSet)
    {
        // Returns its own argument so calls can be chained, for example addFrameSet(new
        // FrameSet()).setRows("*,*").
        super.add(frameSet);
        return frameSet;
    }

    /**
     * Adds to this <code>FrameSet</code> a <code>Frame</code>.
     * 
     * @param frame the frame to be added
     * @return a reference to the added <code>Frame</code> object
     */
    public Frame addFrame(Frame frame)
    {
        // Returns its own argument so the added Frame can be configured in one expression.
        super.add(frame);
        return frame;
    }
}
