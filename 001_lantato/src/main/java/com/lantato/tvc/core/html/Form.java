package com.lantato.tvc.core.html;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

/**
 * <p>The <code>Form</code> class represents "<code>FORM</code>" elements.</p>
 * 
 * <p>Apart from the common properties inherited from <code>HtmlContainer</code>,
 * the <code>Form</code> API specifies properties representing the <code>ACTION</code>,
 * <code>ENCTYPE</code>, <code>METHOD</code>, <code>TARGET</code> and <code>ONSUBMIT</code>
 * attributes of HTML forms.</p>
 *  
 */
public class Form extends HtmlContainer
{
    /**
     * Constructs a <code>Form</code> with no properties specified.
     */
    public Form()
    {
        this(null);
    }

    /**
     * Constructs a <code>Form</code> with specified properties.
     * 
     * @param properties a map representing name-value pairs for the properties that are to be specified in this <code>Form</code>.
     */
    public Form(Map<String, String> properties)
    {
        super("FORM", properties, true);
    }

///////////////////// Attribute property accessors //////////////////////

    /**
     * Specifies the <code>ACTION</code> attribute of this <code>Form</code>.
     * 
     * @param value the URL of the application to run when this <code>Form</code> is submitted.
     */
    public void setAction(String value)
    {
        setProperty("ACTION", value);
    }

    /**
     * Specifies the <code>ACTION</code> attribute of this <code>Form</code>.
     * 
     * @param url the URL of the application to run when this <code>Form</code> is submitted.
     */
    public void setAction(URL url)
    {
        // Calls url.toString() with no null check, so a null URL throws NullPointerException,
        // unlike the String overload.
        setAction(url.toString());
    }

    /**
     * Returns the <code>ACTION</code> attribute of this <code>Form</code>,
     * or <code>null</code> if this property has not been set explicitly.
     * 
     * @return the <code>ACTION</code> attribute of this <code>Form</code>, or <code>null</code>
     */
    public String getAction()
    {
        return getProperty("ACTION");
    }

    /**
     * Returns the <code>ACTION</code> attribute of this <code>Form</code>,
     * or <code>null</code> if this property has not been set explicitly,
     * as a URL object.
     * 
     * @return the <code>ACTION</code> attribute of this <code>Form</code>, or <code>null</code>
     * @throws MalformedURLException if the value returned by <code>getAction()</code> is not a valid URL
     */
    public URL getActionAsURL() throws MalformedURLException
    {
        // A single lookup, so the null check and the URL parse see the same value.
        String s = getAction();
        // An unset ACTION returns null rather than throwing; only a set but malformed value raises
        // MalformedURLException.
        return (s == null ? null : new URL(s));
    }

    /**
     * Tests whether or not the <code>ACTION</code> attribute of this <code>Form</code>
     * has been explicitly set.
     *  
     * @return <code>true</code> if this property is set explicitly, <code>false</code> otherwise
     */
    public boolean hasAction()
    {
        return hasProperty("ACTION");
    }

    /**
     * Specifies the <code>ENCTYPE</code> attribute of this <code>Form</code>.
     * 
     * @param value the content type used to submit the form to the server
     */
    public void setEnctype(String value)
    {
        setProperty("ENCTYPE", value);
    }

    /**
     * Returns the <code>ENCTYPE</code> attribute of this <code>Form</code>,
     * or <code>null</code> if this property has not been set explicitly.
     * 
     * @return the <code>ENCTYPE</code> attribute of this <code>Form</code>, or <code>null</code>
     */
    public String getEnctype()
    {
        return getProperty("ENCTYPE");
    }
    
    /**
     * Tests whether or not the <code>ENCTYPE</code> attribute of this <code>Form</code>
     * has been explicitly set.
     *  
     * @return <code>true</code> if this property is set explicitly, <code>false</code> otherwise
     */
    public boolean hasEnctype()
    {
        return hasProperty("ENCTYPE");
    }

    /**
     * Specifies the <code>METHOD</code> attribute of this <code>Form</code>.
     * 
     * @param value the HTTP method to use for sending form data (<code>GET</code> or <code>POST</code>)
     */
    public void setMethod(String value)
    {
        setProperty("METHOD", value);
    }

    /**
     * Returns the <code>METHOD</code> attribute of this <code>Form</code>,
     * or <code>null</code> if this property has not been set explicitly.
     * 
     * @return the <code>METHOD</code> attribute of this <code>Form</code>, or <code>null</code>
     */
    public String getMethod()
    {
        return getProperty("METHOD");
    }
    
    /**
     * Tests whether or not the <code>METHOD</code> attribute of this <code>Form</code>
     * has been explicitly set.
     *  
     * @return <code>true</code> if this property is set explicitly, <code>false</code> otherwise
     */
    public boolean hasMethod()
    {
        return hasProperty("METHOD");
    }
    /**
     * Specifies the <code>TARGET</code> attribute of this <code>Form</code>.
     * 
     * @param value the frame or window in which resources are to be loaded
     */
    public void setTarget(String value)
    {
        setProperty("TARGET", value);
    }

    /**
     * Returns the <code>TARGET</code> attribute of this <code>Form</code>,
     * or <code>null</code> if this property has not been set explicitly.
     * 
     * @return the <code>TARGET</code> attribute of this <code>Form</code>, or <code>null</code>
     */
    public String getTarget()
    {
        return getProperty("TARGET");
    }

    /**
     * Tests whether or not the <code>TARGET</code> attribute of this <code>Form</code>
     * has been explicitly set.
     *  
     * @return <code>true</code> if this property is set explicitly, <code>false</code> otherwise
     */
    public boolean hasTarget()
    {
        return hasProperty("TARGET");
    }

    /**
     * Specifies the <code>ONSUBMIT</code> JavaScript event handler of this <code>Form</code>.
     * 
     * @param value the event handler that is called when this <code>Form</code> is submitted
     */
    public void setOnSubmit(String value)
    {
        // The key is lower-case "onsubmit", like onload in Body; getOnSubmit and hasOnSubmit use
        // the same spelling.
        setProperty("onsubmit", value);
    }

    /**
     * Returns the <code>ONSUBMIT</code> JavaScript event handler of this <code>Form</code>,
     * or <code>null</code> if this property has not been set explicitly.
     * 
     * @return the <code>ONSUBMIT</code> JavaScript event handler of this <code>Form</code>, or <code>null</code>
     */
    public String getOnSubmit()
    {
        // Must match the lower-case key written by setOnSubmit.
        return getProperty("onsubmit");
    }

    /**
     * Tests whether or not the <code>ONSUBMIT</code> JavaScript event handler of this <code>Form</code>
     * has been explicitly set.
     *  
     * @return <code>true</code> if this property is set explicitly, <code>false</code> otherwise
     */
    public boolean hasOnSubmit()
    {
        return hasProperty("onsubmit");
    }

}
