/*
 * Accumulates the parts of one gadget definition while its XML is read, then turns them into a
 * GadgetDef in create(). Label, description, properties and expression are fixed objects that
 * callers fill through the getters. Id, type, class name, image and color are set directly.
 * create() picks the concrete class and passes every collected value to its init method.
 */
package com.lantato.tvc.core.gui.dashboard.xml;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.gui.dashboard.GadgetColor;
import com.lantato.tvc.core.gui.dashboard.GadgetDef;
import com.lantato.tvc.core.gui.dashboard.GadgetExpression;
import com.lantato.tvc.core.gui.dashboard.GadgetRegistry;
import com.lantato.tvc.core.util.i18n.SimpleMultilingualText;
import com.lantato.tvc.log4j.Logger;

import java.util.Map;
import java.util.TreeMap;

/**
 * Builds {@link GadgetDef} objects, while reading and parsing the gadget's xml
 * definition.
 */
public class GadgetDefBuilder
{

    private static final Logger logger = Logger.getLogger(GadgetDefBuilder.class);
    private String id;
    private String type;
    private String className;
    private String image;

    private GadgetColor color;
    private final SimpleMultilingualText label = new SimpleMultilingualText();
    private final SimpleMultilingualText description = new SimpleMultilingualText();
    /**
     * TreeMap keeps property keys sorted. A repeated key keeps the last value put.
     */
    private final Map<String, String> properties = new TreeMap<>();

    private final GadgetExpression expression = new GadgetExpression();
    
    public void setId(String id)
    {
        this.id = id;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public void setClassName(String className)
    {
        this.className = className;
    }

    public void setImage(String image)
    {
        this.image = image;
    }

    public SimpleMultilingualText getLabel()
    {
        return label;
    }

    public SimpleMultilingualText getDescription()
    {
        return description;
    }

    public Map<String, String> getProperties()
    {
        return properties;
    }

    public void setColor(GadgetColor color)
    {
        this.color = color;
    }

    public GadgetDef create() throws Exception
    {
        GadgetDef gadgetDef;
        // Checked before a class is picked, so a definition without an id fails even when its type
        // or class name is valid.
        if (id == null)
            throw new TVCException("no 'id' attribute on gadget definition");
        // className takes precedence over type when both are given.
        if (className != null)
        {
            // Use the given class name and create an instance
            gadgetDef = (GadgetDef) Class.forName(className).newInstance();
        } else if (type != null)
        {
            // The trimmed value is stored back in the field, so surrounding whitespace never
            // reaches the registry lookup or the error message.
            type = type.trim();
            if (logger.isDebugEnabled())
            {
                logger.debug("Creating gadget of type: " + type);
            }
            // A null from the registry means the type name is not known.
            gadgetDef = GadgetRegistry.create(type);
            if (gadgetDef == null)
                throw new TVCException("gadget type '" + type + "' unknown");
        } else
            throw new TVCException("neither 'type' nor 'className' attributes specified");

        // Create gadget definition bean and add to collection
        gadgetDef.init(id, label, description, color, image, properties, expression);
        return gadgetDef;
    }

    public GadgetExpression getGadgetExpression()
    {
        return expression;
    }

}
