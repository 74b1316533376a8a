/*
 * An XML loader that reads command and menu definitions by name through the system's
 * ResourceDefLocator. A resource qualifies only if it is a String, the ResourceDefType tied to the
 * requested Type recognizes the name, and the locator reports that it exists. The name itself is
 * the cache key. The stream and the modification time both come from giving the locator an
 * anonymous consumer that pairs the name with that resource type.
 */
package com.lantato.tvc.core.gui.menubar.impl.xml.loader;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.res.ResourceDefConsumer;
import com.lantato.tvc.core.res.ResourceDefLocator;
import com.lantato.tvc.core.res.ResourceDefType;
import com.lantato.tvc.log4j.Logger;

import java.io.IOException;
import java.net.URL;

import org.xml.sax.InputSource;

/**
 * Loads definition from a resource.
 */
public class ResourceLoader extends XMLLoader
{
    private static final Logger logger = Logger.getLogger(ResourceLoader.class);

    /** {@inheritDoc} */
    public boolean canLoadCommand(Object resource)
    {
        return canLoad(Type.COMMAND, resource);
    }

    /** {@inheritDoc} */
    public boolean canLoadMenu(Object resource)
    {
        return canLoad(Type.MENU, resource);
    }

    /**
     * Checks if resource can be loaded via type.
     * 
     * 
     * @param type The resource type
     * @param resource The resource
     * @return {@code true} if resource is owned by loader
     */
    private static boolean canLoad(Type type, Object resource)
    {
        // Non-string resources fail at once, and unrecognized names are rejected before the
        // locator is asked, so the existence lookup runs only for names of the right kind.
        if (resource instanceof String)
        {
            String name = (String) resource;
            ResourceDefType rdt = type.getResourceType();
            if (rdt.isRecognized(name))
            {
                return TVCSystem.getInstance().getResourceLocator().exists(rdt, name);
            }
        }
        return false;
    }

    /** {@inheritDoc} */
    protected String getCacheKey(final Type type, Object resource)
    {
        // The plain name is the key; the Type is not part of it.
        return (String) resource;
    }

    /** {@inheritDoc} */
    protected InputSource getInputSource(final Type type, Object resource) throws TVCException
    {
        final String name = (String) resource;
        ResourceDefLocator locator = TVCSystem.getInstance().getResourceLocator();

        // Tells the locator which definition is wanted: the name taken from the resource, and the
        // resource type of the requested Type.
        ResourceDefConsumer consumer = new ResourceDefConsumer()
        {

            public String getName()
            {
                return name;
            }

            public ResourceDefType getResourceType()
            {
                return type.getResourceType();
            }
        };
        URL url = locator.getDefinitionResource(consumer);
        try
        {
            // The opened stream goes into the InputSource. A read failure is logged and wrapped in
            // a TVCException.
            return new InputSource(url.openStream());
        } catch (IOException ioe)
        {
            logger.error("Problem to read definition -> Aborting", ioe);
            throw new TVCException(ioe);
        }
    }

    /** {@inheritDoc} */
    @Override
    protected long getModifiedTime(final Type type, Object resource) throws TVCException
    {
        // Uses the same name and type pairing as getInputSource, so the modification time belongs
        // to the same definition that is read.
        final String name = (String) resource;
        return TVCSystem.getInstance().getResourceLocator()
            .getLastModified(new ResourceDefConsumer()
            {
                public String getName()
                {
                    return name;
                }

                public ResourceDefType getResourceType()
                {
                    return type.getResourceType();
                }
            });
    }
}
