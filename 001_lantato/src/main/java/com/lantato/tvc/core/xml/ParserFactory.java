package com.lantato.tvc.core.xml;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

/**
 * Provides access to the default DOM and SAX parser instances - using singleton pattern and thread local storage
 * (synchronized lazy creation).
 */
public final class ParserFactory
{
    /**
     * The document builder factory thread local.
     * 
     */
    private static final ThreadLocal<DocumentBuilderFactory> DB_FACTORY = new ThreadLocal<DocumentBuilderFactory>()
    {
        /**
         * Returns a new document builder factory instance.
         * 
         */
        @Override
        protected synchronized DocumentBuilderFactory initialValue()
        {
            // Each thread gets its own factory because DocumentBuilderFactory is not thread-safe
            // to share, and the synchronized modifier serializes creation.
            return DocumentBuilderFactory.newInstance();
        }
    };

    /**
     * The SAX parser factory thread local.
     * 
     */
    private static final ThreadLocal<SAXParserFactory> SP_FACTORY = new ThreadLocal<SAXParserFactory>()
    {
        /**
         * Returns a new SAX parser factory instance.
         * 
         */
        @Override
        protected synchronized SAXParserFactory initialValue()
        {
            // Same per-thread arrangement as the DOM factory, since SAXParserFactory instances
            // should not be shared between threads.
            return SAXParserFactory.newInstance();
        }
    };

    /**
     * Constructs a new ParserFactory.
     * 
     */
    private ParserFactory()
    {
    }

    /**
     * Returns a new document builder instance.
     * 
     * @throws ParserConfigurationException
     */
    public static DocumentBuilder newDocumentBuilder() throws ParserConfigurationException
    {
        // A fresh builder is returned on every call, so callers may configure it, for example its
        // entity resolver, without affecting other callers.
        return DB_FACTORY.get().newDocumentBuilder();
    }

    /**
     * Returns a new SAX parser instance.
     * 
     * @throws ParserConfigurationException
     * @throws SAXException
     */
    public static SAXParser newSAXParser() throws SAXException, ParserConfigurationException
    {
        return SP_FACTORY.get().newSAXParser();
    }
}
