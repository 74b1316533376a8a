package com.lantato.tvc.core.xml;

import java.io.CharArrayReader;
import java.io.IOException;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * An entity that resolves all entities to an empty DTD source.
 *
 */
public class NullEntityResolver implements EntityResolver
{
    /**
     * The internal DTD source.
     * 
     */
    private static final char[] EMPTY = new char[0];

    /**
     * Constructs a new NullEntityResolver.
     */
    public NullEntityResolver()
    {
    }

    /**
     * Returns an input source to an empty DTD source.
     * 
     * @param publicId not used
     * @param systemId not used
     * @return an empty DTD input source
     */
    public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException
    {
        // A new reader is built on each call because a reader is consumed by parsing; the shared
        // empty array itself is never written to.
        return new InputSource(new CharArrayReader(EMPTY));
    }
}
