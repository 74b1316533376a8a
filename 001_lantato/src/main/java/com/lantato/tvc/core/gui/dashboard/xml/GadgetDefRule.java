/*
 * Parses one gadget definition or one Import at a time from the XML below a library element. The
 * tags list is a stack of element names inside the current top-level element: begin pushes, end
 * pops, and when the stack empties the finished gadget or imported library is added to the
 * HasGadgetLibrary on top of the digester stack. Nested text becomes labels, descriptions, color,
 * image, expressions or dotted-key properties. URL elements are assembled through a URLBuilder and
 * stored as a property when they close.
 */
package com.lantato.tvc.core.gui.dashboard.xml;

import com.lantato.tvc.commons.digester.Rule;
import com.lantato.tvc.core.gui.dashboard.GadgetColor;
import com.lantato.tvc.core.gui.dashboard.GadgetDef;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.util.i18n.SimpleMultilingualText;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Builds gadget definition beans based on the XML configuration. This rule is
 * responsible for handling all known types of gadgets, including gadgets
 * defined by a {@link GadgetDef} subclass.
 */
public class GadgetDefRule extends Rule
{
    /**
     * Set only for an Import top-level element; builder stays null in that case.
     */
    private String importRef;
    private GadgetDefBuilder builder;
    private URLBuilder url;
    /**
     * Nesting depth at which the current URL element opened. Both body and end compare against it.
     */
    private int urlLevel;

    /**
     * Holds the attributes of the most recently opened element only. They are copied because a SAX
     * Attributes object is valid only during the begin callback, while body reads them later.
     */
    private final Map<String, String> att = new HashMap<>();
    private final LinkedList<String> tags = new LinkedList<>();

    @Override
    public void begin(String namespace, String name, Attributes attributes) throws Exception
    {
        // An empty stack means this element is a top-level gadget or Import, so the per-gadget
        // state is reset.
        if (tags.isEmpty())
        {
            builder = null;
            importRef = null;

            if ("Import".equals(name))
            {
                importRef = attributes.getValue("ref");
                if (importRef == null)
                {
                    throw new Exception("'ref' attribute undefined on Import tag");
                }
            }
            else
            {
                builder = new GadgetDefBuilder();
                builder.setId(attributes.getValue("id"));
                if ("Gadget".equals(name))
                {
                    builder.setType(attributes.getValue("type"));
                    builder.setClassName(attributes.getValue("className"));
                }
                else
                {
                    // Any other element name is itself the type, with a trailing "gadget" in any
                    // letter case removed. For example, ChartGadget gives Chart, while Table stays
                    // Table.
                    String type = name;
                    if (type.toLowerCase().endsWith("gadget"))
                    {
                        type = type.substring(0, type.length() - 6);
                    }
                    builder.setType(type);
                }
            }
        }

        att.clear();
        int length = attributes.getLength();
        for (int i=0; i<length; ++i)
        {
            att.put(attributes.getQName(i), attributes.getValue(i));
        }
        // Pushed after the top-level check, so that check sees the stack before this element.
        tags.add(name);

        // Only the outermost URL starts a builder; a URL nested inside an open one does not start
        // a new builder.
        if (url == null && "URL".equals(name))
        {
            // This is a URL definition - start URL builder
            urlLevel = getLevel();
            url = new URLBuilder();
            url.setAction(att.get("action"));
            url.setHref(att.get("href"));
        }
    }

    @Override
    public void body(String namespace, String name, String text) throws Exception
    {
        final int level = getLevel();
        // Level 1 is the top-level element itself, whose text is ignored.
        if (level > 1)
        {
            // While a URL is open, only Param elements directly under it are used and all other
            // text is skipped. For example, a URL opened at level 2 takes Param elements at level
            // 3.
            if (url != null)
            {
                // This is a URL definition - add parameters to URL
                if (urlLevel+1 == level && "Param".equals(name))
                {
                    // This is a parameter
                    String paramName = att.get("name");
                    if (paramName != null)
                    {
                        String paramValue = att.get("value");
                        // The value attribute takes precedence over the body text.
                        if (paramValue == null)
                            paramValue = text;
                        url.addParameter(paramName, paramValue);
                    }
                }
            }
            else if (!StringUtils.isOnlyWhitespaceOrEmpty(text))
            {
                // The key is the dotted path below the top-level element. For example,
                // Gadget/Settings/Size gives Settings.Size.
                final String key = getKey();
                if ("Label".equals(key) || "Description".equals(key))
                {
                    // This is a label/description - these might be multilingual
                    Locale loc = null;
                    String locale = att.get("locale");
                    if (locale != null)
                    {
                        // "en_US" gives language en, country US and an empty variant, while "de"
                        // gives only a language. With no locale attribute, null is passed to
                        // addText.
                        String[] tokens = locale.split("_");
                        String language = tokens[0];
                        String country = tokens.length > 1 ? tokens[1] : "";
                        String variant = tokens.length > 2 ? tokens[2] : "";
                        loc = new Locale(language, country, variant);
                    }
                    SimpleMultilingualText txt = "Label".equals(key) ? builder.getLabel() : builder.getDescription();
                    txt.addText(text, loc);
                }
                else if ("Color".equals(key))
                {
                    // Special handling for gadget color
                    builder.setColor(GadgetColor.byName(text.trim()));
                }
                else if ("Image".equals(key))
                {
                    // Special handling for gadget image
                    builder.setImage(text.trim());
                }
                else
                {
                    // Expression and RelationshipExpression are added to the gadget expression
                    // with their label. A label for which isNullOrEqualToNull holds becomes empty.
                    // The text is also stored as a property by the put below.
                    if("Expression".equals(key)){
                        String label = att.get("label");
                        if(StringUtils.isNullOrEqualToNull(label)){
                            label = "";
                        }
                        builder.getGadgetExpression().addExpression(text, label);
                    }else if("RelationshipExpression".equals(key)){
                        String label = att.get("label");
                        if(StringUtils.isNullOrEqualToNull(label)){
                            label = "";
                        }
                        builder.getGadgetExpression().addExpression(text, label);
                    }
                    // This should be properties
                    builder.getProperties().put(key, text);
                }
            }
        }
    }

    @Override
    public void end(String namespace, String name) throws Exception
    {
        // The URL is finished only when end runs at the level where it opened, so the end of a
        // nested Param does not close it. The key still includes the URL tag, so Gadget/URL is
        // stored under "URL".
        if (url != null && urlLevel == getLevel())
        {
            // This is the end of the URL definition - add to property and reset
            builder.getProperties().put(getKey(), url.toURL());
            urlLevel = 0;
            url = null;
        }

        tags.removeLast();
        // An empty stack means the top-level element has closed, so the gadget or import is
        // complete.
        if (tags.isEmpty())
        { 
            // Time to create a gadget, or import a forward reference...
            HasGadgetLibrary library = (HasGadgetLibrary) digester.peek();
            if (importRef != null)
            {
                // Fetches the referenced library through the cache and copies its contents into
                // the current library.
                GadgetLibraryDef def = GadgetLibraryDef.get(importRef);
                library.getLibrary().addFromLibrary(def.getLibrary());
            } else if (builder != null)
            {
                GadgetDef gadget = builder.create();
                library.getLibrary().addGadget(gadget);
            }
        }
    }

    /**
     * Needs at least two tags on the stack. With exactly two, the child name is returned without
     * building a string.
     */
    public String getKey()
    {
        if (tags.size() == 2)
        {
            return tags.get(1);
        }
        StringBuilder builder = new StringBuilder();
        Iterator<String> i = tags.iterator();
        i.next(); // skip root tag
        builder.append(i.next());
        while (i.hasNext()) builder.append('.').append(i.next());
        return builder.toString();
    }

    /**
     * Current nesting depth, where 1 is the top-level element.
     */
    public int getLevel()
    {
        return tags.size();
    }
    
}
