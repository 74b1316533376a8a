package com.lantato.tvc.core.gui.menubar.impl.xml.loader;

import com.lantato.tvc.core.TVCException;

import java.io.InputStream;
import java.net.URL;

import org.xml.sax.InputSource;

/**
 * Loads definition from the class path of the virtual machine.
 */
public class ClassPathLoader extends XMLLoader
{

    /** {@inheritDoc} */
    protected InputSource getInputSource(Type type, Object resource) throws TVCException 
    {
        // Non-string resources, and names not found on the class path, give null rather than an
        // error.
        if (resource instanceof String)
        {
            InputStream in = getClassLoader().getResourceAsStream((String) resource);
            if (in != null)
            {
                return new InputSource(in);
            }
        }
        return null;
    }

    /** {@inheritDoc} */
    protected String getCacheKey(Type type, Object resource) 
    {
        // Assumes a string; another type throws ClassCastException here.
        return (String) resource;
    }

    /** {@inheritDoc} */
    public boolean canLoadCommand(Object resource)
    {
        // Existence is tested with getResource so no stream is opened just to check.
        return getResource(resource) != null;
    }

    /** {@inheritDoc} */
    public boolean canLoadMenu(Object resource)
    {
        return getResource(resource) != null;
    }
    
    /**
     * Gets the URL to the class path resource.
     * 
     * @param resource The resource name
     * @return {@code URL}
     */
    private URL getResource(Object resource)
    {
        if (resource instanceof String)
        {
            return getClassLoader().getResource((String)resource);
        }
        return null;
    }
    
    /**
     * Gets the current class loader.
     *  
     * @return {@code ClassLoader}
     */
    private ClassLoader getClassLoader()
    {
        // Uses this class's loader, so only resources visible to it are found.
        return getClass().getClassLoader();
    }    

}
