package com.lantato.tvc.core.gui.dashboard;

import com.lantato.tvc.core.TVCException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.Map;

/**
 * Base implementation of a gadget object. Offers some simple building
 * blocks for creating gadgets.
 *
 */
public abstract class BaseGadget implements Gadget {


    /** Gadget's title. */
    private String title;

    /** Gadget's description. */
    private String description;

    /** Gadget's color. */
    private GadgetColor color;

    /** Gadget's height. */
    private int height;

    /** Gadget's column span. */
    private int columnSpan;

    /** Gadget's unique ID. */
    private final GadgetID id;

    /** The Gadget Definition properties. */
    private final GadgetDef def;

    /** The locale for localizing title and description. */
    private final Locale locale;

    /**
     * Constructor.
     *
     * @param def gadget definition
     * @param locale locale for looking up texts
     */
    public BaseGadget(GadgetDef def, Locale locale) {
        super();
        // Every instance gets a fresh ID, so two gadgets built from the same definition stay
        // distinct.
        this.id = GadgetID.newInstance();
        this.def = def;
        this.locale = locale;
        this.color = def.getColor();
        // The title and description are resolved once with the constructor's locale and kept as
        // strings. Later locale changes do not affect them.
        this.title = def.getTitle(locale);
        this.description = def.getDescription(locale);
        this.height = def.getHeight();
        // The span always starts at 1 and is not read from the definition.
        this.columnSpan = 1; // Default.
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public GadgetID getID() {
        return id;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDescription()
    {
        // A null description is reported as an empty string, so callers never get null.
        if (description == null) {
            return "";
        }
        return description;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getTitle() {
        if (title == null) {
            // A null title, whether from the definition or from setTitle(null), is shown as
            // "Gadget".
            return "Gadget";
        }
        return title;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public GadgetColor getColor() {
        if (color == null) {
            // A null color falls back to GRAY here, while the definition's own default comes from
            // GadgetColor.getDefault().
            return GadgetColor.GRAY;
        }
        return color;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setColor(GadgetColor color) {
        this.color = color;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getGadgetDefID() {
        return def.getID();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getHeight() {
        return height;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setColumnSpan(int columnSpan) {
        this.columnSpan = columnSpan;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getColumnSpan() {
        return columnSpan;
    }

    /**
     * @return The locale for looking up texts in this gadget, or <code>null</code>
     * if the default locale (server's locale) should be used.
     */
    public Locale getLocale() {
        return locale;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Map<String, String> getProperties() {
        return def.getProperties();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean getProperty(String name, boolean defaultValue) {
        return def.getProperty(name, defaultValue);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getProperty(String name, int defaultValue)
    {
        return def.getProperty(name, defaultValue);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getProperty(String name, String defaultValue)
    {
        return def.getProperty(name, defaultValue);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getProperty(String name)
    {
        return def.getProperty(name);
    }

    /**
     * Get the JavaScript code from a resource file.
     *
     * @return the script resource, or an empty string if no resource with
     *         the supplied name could be found.
     */
    protected String getJavaScriptResource(String resource) throws TVCException
    {
        // The path is resolved relative to this runtime class, so a subclass in another package
        // finds resources next to itself unless the path starts with "/".
        InputStream in = getClass().getResourceAsStream(resource);
        StringBuilder text = new StringBuilder();
        if (in != null)
        {
            // The platform default charset is used to decode the file.
            BufferedReader reader =  new BufferedReader (new InputStreamReader(in));
            try
            {
                String line = null;
                while ((line = reader.readLine()) != null)
                {
                    // Every line is trimmed and joined with a newline. A line starting with "//"
                    // is dropped whole, and a trailing comment after code is kept but ends at its
                    // own line.
                    line = line.trim();
                    if (!line.startsWith("//"))
                    {
                        text.append(line + "\n");
                    }
                }
            }
            catch (IOException e)
            {
                // The IOException is not chained to the new exception.
                throw new TVCException("Failed to read resource: " + resource);
            }
            finally
            {
                try
                {
                    // The reader is closed only when the resource exists, and close errors are
                    // ignored.
                    reader.close();
                }
                catch (IOException e)
                {
                    // Just swallow.
                }
            }
        }
        return text.toString();
    }

    @Override
    public GadgetExpression getGadgetExpression() {
        return def.getGadgetExpression();
    }


}
