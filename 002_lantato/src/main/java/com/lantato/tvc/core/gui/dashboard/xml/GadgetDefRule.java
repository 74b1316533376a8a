/*
 * Digester rule that turns one gadget definition element, or an Import element, into entries of
 * the library on top of the digester stack. begin tracks nesting in tags and copies each element's
 * attributes into att, starting a GadgetDefBuilder at the root and a URLBuilder at the first URL
 * element. body routes non-blank text by its dotted path below the root into labels, descriptions,
 * colour, image, expressions or plain properties. end stores a finished URL as a property and,
 * when the root closes, adds either the built gadget or the imported library. The fields carry
 * state between these callbacks, so they rely on document order.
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
 * Build a gadget instance and register with a list when the closing gadget or custom tag is reached
 */
public class GadgetDefRule extends Rule {

    /**
     * Set only for an Import root; end then uses it instead of builder.
     */
    private String importRef;
    private GadgetDefBuilder builder;
    /**
     * Non-null only while inside a URL element; urlLevel is that element's tag depth, used to
     * match its direct children and its closing tag.
     */
    private URLBuilder url;
    private int urlLevel;
    /**
     * Replaced on each begin with the attributes of the element begun last, so for a leaf element
     * body sees that element's own attributes.
     */
    private final Map<String, String> att = new HashMap<String, String>();
    private final LinkedList<String> tags = new LinkedList<String>();
    
    private static final String REGISTERED_SUITE_TAG = "RegisteredSuite";
    
    @Override
    public void begin(String namespace, String name, Attributes attributes)
                    throws Exception {
        
        // Both are reset at each root element so state from the previous gadget does not carry
        // over.
        if(tags.isEmpty()) { // Root element:
            builder = null;
            importRef = null;
            if("Import".equals(name)) {
            	importRef = attributes.getValue("ref");
            	if(importRef == null) {
            		throw new Exception("'ref' attribute undefined on Import tag");
            	}
            }
            else {
                builder = new GadgetDefBuilder();
                builder.setId(attributes.getValue("id"));
                if("Gadget".equals(name)) {
                    builder.setType(attributes.getValue("type"));
                    builder.setClassName(attributes.getValue("className"));
                }
                else {
                    String type = name;
                    // A custom element name loses a trailing "gadget" in any case, e.g.
                    // ChartGadget gives type Chart; a name without it is used unchanged.
                    if(type.toLowerCase().endsWith("gadget")) type = type.substring(0, type.length() - 6);
                    builder.setType(type);
                }
            }
        }
        
        // Save all attributes for nested build elements:
        att.clear();
        int length = attributes.getLength();
        for(int i = 0; i < length; i++) {
            att.put(attributes.getQName(i), attributes.getValue(i));
        }
        tags.add(name);
        
        // A URL nested inside one already being built is not started again, and its Param children
        // are ignored because they sit deeper than urlLevel + 1.
        if(url == null) {
            if("URL".equals(name)) {
                urlLevel = getLevel();
                url = new URLBuilder();
                url.setAction(att.get("action"));
                url.setHref(att.get("href"));
            }
        }
        
    }

    @Override
    public void body(String namespace, String name, String text)
                    throws Exception {
        
        int level = getLevel();
        
        if(level > 1) { // Don't parse <Gadget ...>text</Gadget>

            if(url != null) { // Processing URL definitions:
                // A Param directly below URL needs a name attribute; its value attribute wins over
                // the element text, and a repeated name adds another value.
                if(urlLevel + 1 == level && "Param".equals(name)) {
                    String paramName = att.get("name");
                    if(paramName != null) {
                        String paramValue = att.get("value");
                        if(paramValue == null) paramValue = text;
                        url.addParameter(paramName, paramValue);
                    }
                }
                else if(urlLevel + 1 == level && REGISTERED_SUITE_TAG.equals(name)) {
                	url.setSuite(text);
                }
            }

            else if( !StringUtils.isOnlyWhitespaceOrEmpty(text)) {
                // e.g. tags Gadget, Chart, Label give key Chart.Label, which matches none of the
                // checks below and is stored as a property.
                String key = getKey();
                if("Label".equals(key) || "Description".equals(key)) {
                	
                    Locale loc = null;
                    String locale = att.get("locale");
                    if(locale != null) {
                        // A locale such as en_US becomes Locale("en", "US", ""); without a locale
                        // attribute the text is added with a null locale.
                        String[] tokens = locale.split("_");
                        String language = tokens[0];
                        String country = tokens.length > 1 ? tokens[1] : "";
                        String variant = tokens.length > 2 ? tokens[2] : "";
                        loc = new Locale(language, country, variant);
                    }
                    SimpleMultilingualText txt = "Label".equals(key) ? 
                    	builder.getLabel() : builder.getDescription();
                    txt.addText(text, loc);
                	
                } else {
                	if ("Color".equals(key)) {
                		builder.setColor(GadgetColor.byName(text.trim()));
                	} else if ("Image".equals(key)) {
                		builder.setImage(text.trim());
                	} else {
                		// Both expression kinds feed the same gadget expression, with the label
                		// set to "" when StringUtils.isNullOrEqualToNull accepts it, and are still
                		// stored as properties below.
                		if ("Expression".equals(key)) {
                			// Add Expression Item
                			String label = att.get("label");
                			if(StringUtils.isNullOrEqualToNull(label)) label="";
                			builder.getGadgetExpression().addExpression(text, label);
                		} else if ("RelationshipExpression".equals(key)) {
                			// Add Relationship Expression Item
                			String label = att.get("label");
                			if(StringUtils.isNullOrEqualToNull(label)) label="";
                			builder.getGadgetExpression().addExpression(text, label);
                		}
                		builder.getProperties().put(key, text);
                	}
                }
            }
            
        }
        
    }

    @Override
    public void end(String namespace, String name) throws Exception {
        
        // The URL is finished when the tag at urlLevel closes, checked before the pop, and is
        // stored under that element's key, e.g. "URL" directly below the root.
        if(url != null && urlLevel == getLevel()) {
            builder.getProperties().put(getKey(), url.toURL());
            urlLevel = 0;
            url = null;
        }
        
        tags.removeLast();
        
        if(tags.isEmpty()) {
            // When the root closes, a HasGadgetLibrary is expected on top of the digester stack.
            HasGadgetLibrary library = (HasGadgetLibrary) digester.peek();
            if(importRef != null) {
            	GadgetLibraryDef def = GadgetLibraryDef.get(importRef);
            	library.getLibrary().addFromLibrary(def.getLibrary());
            }
            else if(builder != null) {
            	GadgetDef gadget = builder.create();
            	library.getLibrary().addGadget(gadget);
            }
        }
        
    }
    
    public String getKey() {
        // The root tag never takes part in the key; with exactly two tags the second is returned
        // without building a string.
        if(tags.size() == 2) return tags.get(1);
        StringBuilder builder = new StringBuilder();
        Iterator<String> i = tags.iterator();
        i.next();
        builder.append(i.next());
        while(i.hasNext()) {
            builder.append('.').append(i.next());
        }
        return builder.toString();
    }
    
    /**
     * Depth counts the root, so the root element is level 1.
     */
    public int getLevel() {
        return tags.size();
    }
    
}
