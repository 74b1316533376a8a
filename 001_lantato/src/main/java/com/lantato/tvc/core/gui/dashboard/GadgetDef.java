/*
 * Defines a gadget definition: init hands it an id, multilingual title and description, color,
 * image, properties and expression. The getters read these back, with locale and token variants
 * for title and description. create turns the definition into a Gadget for a dashboard context.
 * GadgetRegistry.create builds definitions through their no-argument constructor, so init is where
 * a definition receives its data.
 */
package com.lantato.tvc.core.gui.dashboard;

import com.lantato.tvc.core.util.i18n.MultilingualText;

import java.util.Locale;
import java.util.Map;

/**
 * Describes a gadget on a dashboard.
 */
public interface GadgetDef {

    public void init(String id, MultilingualText title,
            MultilingualText desc, GadgetColor color, String image,
            Map<String, String> properties, GadgetExpression gadgetExpression);

    public String getID();

    public String getTitle();

    public String getTitle(Locale locale);

    public String getTitle(Locale locale, String token);

    public String getDescription();

    public String getDescription(Locale locale);

    public String getDescription(Locale locale, String token);

    public String getImage();

    public GadgetColor getColor();

    public int getHeight();

    public Map<String, String> getProperties();

    public String getProperty(String name);

    public String getProperty(String name, String defaultValue);

    public int getProperty(String name, int defaultValue);

    public boolean getProperty(String name, boolean defaultValue);

    public Gadget create(DashboardContext context);

    public GadgetExpression getGadgetExpression();
    
}
