package com.lantato.tvc.core.gui.dashboard;

import com.lantato.tvc.core.TVCException;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * A gadget in a dashboard.
 */
public interface Gadget {

    public GadgetID getID();

    public String getTitle();

    public void setTitle(String title);

    public String getDescription();

    public GadgetColor getColor();

    public void setColor(GadgetColor color);
    
    public String getGadgetDefID();

    /**
     * Height and column span are settable so a layout can override the definition's values.
     */
    public int getHeight();

    public void setHeight(int height);

    public int getColumnSpan();

    public void setColumnSpan(int columnSpan);

    /**
     * Returns the properties defined when this object is created.
     * 
     * @return the current properties
     */
    public Map<String, String> getProperties();

    /**
     * Returns the value of a property as a string or null if undefined.
     */
    public String getProperty(String name);

    /**
     * Same as {@link #getProperty(String)} except <code>defaultValue</code>
     * is returned when the retrieved value is <code>null</code>.
     */
    public String getProperty(String name, String defaultValue);

    /**
     * Returns the value of a property as an integer, or
     * <code>defaultValue</code> when the retrieved value is <code>null</code>.
     */
    public int getProperty(String name, int defaultValue);

    /**
     * Returns the value of a property as a boolean, or
     * <code>defaultValue</code> when the retrieved value is <code>null</code>.
     */
    public boolean getProperty(String name, boolean defaultValue);

    /**
     * Builds the rendered content for this gadget within the given dashboard context.
     */
    public Content getContent(HttpServletRequest request,
            DashboardContext context) throws TVCException;

    /**
     * Expressions and their labels used by this gadget.
     */
    public GadgetExpression getGadgetExpression();

}
