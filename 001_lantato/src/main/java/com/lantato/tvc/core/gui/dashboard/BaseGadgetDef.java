package com.lantato.tvc.core.gui.dashboard;

import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.util.i18n.ApplicationMultilingualText;
import com.lantato.tvc.core.util.i18n.MultilingualText;

import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Base class for creating gadget definitions. The attributes in this class can be
 * set by calling {@link #init}.
 *
 */
public abstract class BaseGadgetDef implements GadgetDef
{
    /** The ID string. */
    private String id;

    /** The gadget color. */
    private GadgetColor color;

    /** The gadget title. */
    private MultilingualText title;

    /** The gadget description. */
    private MultilingualText description;

    /** The gadget image. */
    private String image;

    /** Properties for this gadget def. */
    private Map<String, String> properties;

    /** The gadget expression. */
    private GadgetExpression expression;

    /**
     * {@inheritDoc}
     */
    @Override
    public String getID()
    {
        return id;
    }

    /**
     * Initializes this instance with the parameters. No initialization is done until
     * this method is called, meaning the other methods are in an undefined state.
     *
     * @param id          the class name
     * @param title       the title
     * @param description the description
     * @param color       the color
     * @param image       the image
     * @param properties  more properties
     * @param expression  the gadget expression
     */
    @Override
    public void init(String id, MultilingualText title, MultilingualText description,
                     GadgetColor color, String image, Map<String, String> properties,
                     GadgetExpression expression) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.color = color;
        this.image = image;
        // The map is copied into a sorted, unmodifiable TreeMap, so later changes by the caller
        // are not seen. A null map throws NullPointerException here.
        this.properties = Collections.unmodifiableMap(new TreeMap<String, String>(properties));
        this.expression = expression;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public GadgetColor getColor()
    {
        if (color == null)
        {
            return GadgetColor.getDefault();
        }
        return color;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getImage()
    {
        if (image != null)
        {
            return image;
        }
        // Subclasses can supply a fallback image by overriding getDefaultImage.
        return getDefaultImage();
    }

    /**
     * Gets a default image to use when no image has been set.
     *
     * @return the image, or <code>null</code> to use none.
     */
    protected String getDefaultImage()
    {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getTitle()
    {
        return getText(title, null, null);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getTitle(Locale locale)
    {
        return getText(title, locale, null);
    }

    public String getTitle(Environment environment) {
        return getText(title, environment.getLocale(), null);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getTitle(Locale locale, String registeredSuite)
    {
        return getText(title, locale, registeredSuite);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDescription()
    {
        return getText(description, null, null);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDescription(Locale locale)
    {
        return getText(description, locale, null);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDescription(Locale locale, String registeredSuite)
    {
        return getText(description, locale, registeredSuite);
    }

    /**
     * A null locale or suite is passed on to ApplicationMultilingualText unchanged.
     */
    private static String getText(MultilingualText mt, Locale locale, String registeredSuite)
    {
        return new ApplicationMultilingualText(registeredSuite, mt).getText(locale);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Map<String, String> getProperties()
    {
        return properties;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getProperty(String name)
    {
        // Before init is called the map is null, and this throws NullPointerException.
        return properties.get(name);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getProperty(String name, String defaultValue)
    {
        String value = getProperty(name);
        if (value == null)
        {
            value = defaultValue;
        }
        return value;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getProperty(String name, int defaultValue)
    {
        String value = getProperty(name);
        if (value != null)
        {
            try
            {
                // Surrounding whitespace is allowed, so " 300 " gives 300. A non-numeric value
                // falls back to the default.
                return Integer.parseInt(value.trim());
            }
            catch (NumberFormatException e)
            {
                // Swallow, use default value.
            }
        }
        return defaultValue;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean getProperty(String name, boolean defaultValue)
    {
        String value = getProperty(name);
        if (value != null)
        {
            // Any trimmed value other than "true", ignoring case, gives false, not the default.
            return Boolean.parseBoolean(value.trim());
        }
        return defaultValue;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getHeight()
    {
        // A missing or non-numeric "Height" property gives 250.
        return getProperty("Height", 250);
    }


    @Override
    public GadgetExpression getGadgetExpression() {
        return this.expression;
    }

}
