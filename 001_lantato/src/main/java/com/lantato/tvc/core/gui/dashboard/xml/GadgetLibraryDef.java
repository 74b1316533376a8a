/*
 * Holds one gadget library loaded through a named cache. get() asks the cache for the named
 * resource. The anonymous XML loader supplies GadgetLibraryDefRuleSet and creates the
 * GadgetLibraryDef whose library the gadget rule fills through HasGadgetLibrary. Import elements
 * in dashboards and other libraries reach libraries through get().
 */
package com.lantato.tvc.core.gui.dashboard.xml;

import com.lantato.tvc.commons.digester.RuleSet;
import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.gui.dashboard.GadgetLibrary;
import com.lantato.tvc.core.res.DefaultResourceDefType;
import com.lantato.tvc.core.util.cache.Cache;
import com.lantato.tvc.core.util.cache.loader.ResourceSource;
import com.lantato.tvc.core.util.cache.loader.XMLResourceLoader;
import com.lantato.tvc.log4j.Logger;

import java.util.Date;

/**
 * Loads gadget libraries and makes them available as resources.
 */
public class GadgetLibraryDef implements ResourceSource, HasGadgetLibrary
{

    private static final Logger logger = Logger.getLogger(GadgetLibraryDef.class);
    /**
     * Static, so every caller in the class loader shares one cache of loaded libraries.
     */
    private static final Cache GADGETS = Cache.newNamedCache("dashboardGadget",
            new XMLResourceLoader(new DefaultResourceDefType("gadgets"))
            {
                @Override
                public RuleSet getRuleSet()
                {
                    return new GadgetLibraryDefRuleSet();
                }

                @Override
                public ResourceSource createObject(String name, Date lastModified)
                {
                    return new GadgetLibraryDef(name, lastModified);
                }
            });

    public static GadgetLibraryDef get(String config) throws TVCException
    {
        if (logger.isDebugEnabled())
        {
            logger.debug("Loading gadget library: " + config);
        }
        // The cast holds because createObject only ever creates GadgetLibraryDef objects.
        return (GadgetLibraryDef) GADGETS.get(config);
    }

    private final String name;
    private final Date lastModified;
    /**
     * Starts empty; gadget definitions are added to it as the library file is parsed.
     */
    private final GadgetLibrary library = new GadgetLibrary();

    public GadgetLibraryDef(String name, Date lastModified)
    {
        this.name = name;
        this.lastModified = lastModified;
    }

    @Override
    public Date getResourceLastModified()
    {
        return lastModified;
    }

    public String getName()
    {
        return name;
    }

    @Override
    public GadgetLibrary getLibrary()
    {
        return library;
    }

}
