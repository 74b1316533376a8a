/*
 * An XML loader whose resource is already a SAX InputSource, which it returns unchanged. Both
 * canLoad checks accept only InputSource instances.
 */
package com.lantato.tvc.core.gui.menubar.impl.xml.loader;

import com.lantato.tvc.core.TVCException;

import org.xml.sax.InputSource;

/**
 * Loads definition from a given input source.
 */
public class InputSourceLoader extends XMLLoader
{

    /** {@inheritDoc} */
    protected InputSource getInputSource(Type type, Object resource) throws TVCException 
    {
        // Depends on the resource being an InputSource; any other type throws ClassCastException.
        return (InputSource) resource;
    }

    /** {@inheritDoc} */
    public boolean canLoadCommand(Object resource)
    {
        return resource instanceof InputSource;
    }

    /** {@inheritDoc} */
    public boolean canLoadMenu(Object resource)
    {
        return resource instanceof InputSource;
    }

}
