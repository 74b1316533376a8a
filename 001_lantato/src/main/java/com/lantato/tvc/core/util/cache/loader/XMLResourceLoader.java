/*
 * Loads one XML resource from a URL into a ResourceSource object. loadResource opens the
 * connection and reads its last-modified time, then has the subclass create the target object. It
 * parses the stream with a Digester that takes its rules from the subclass and has that object at
 * the bottom of its stack, and lastly lets the subclass initialize the result. IO and SAX failures
 * are rethrown as TVCException, and the stream is closed in every case.
 */
package com.lantato.tvc.core.util.cache.loader;

import com.lantato.tvc.commons.digester.Digester;
import com.lantato.tvc.commons.digester.RuleSet;
import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.res.ResourceDefType;
import com.lantato.tvc.core.xml.DefaultErrorHandler;
import com.lantato.tvc.log4j.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;

import org.xml.sax.SAXException;

/**
 * A base-implementation for loading XML resources from URLs based on the
 * {@link ResourceLoader} super-class.
 */
public abstract class XMLResourceLoader extends ResourceLoader {

    // Statics --------------------------------------------------------------

    private static final Logger logger = Logger.getLogger(XMLResourceLoader.class);

    // Constructors ---------------------------------------------------------
    
    public XMLResourceLoader(ResourceDefType type) {
        super(type);
    }
    
    // Methods --------------------------------------------------------------

    public abstract RuleSet getRuleSet();

    public abstract ResourceSource createObject(String name, Date modified);

    /**
     * Runs only after a successful parse, so overrides see the fully populated object; a
     * TVCException thrown here propagates unchanged.
     */
    protected void initialize(ResourceSource object) throws TVCException {
        // As a convenience this method can be overriden in sub-classes for init
    }

    @Override
    public ResourceSource loadResource(String name, URL url) throws TVCException {
        InputStream in = null;
        URLConnection connection = null;
        try {
            connection = url.openConnection();
            connection.connect();
            // URLConnection returns 0 when the last-modified time is unknown, so the object then
            // gets a Date at the epoch.
            long lastModified = connection.getLastModified();
            in = connection.getInputStream();

            // Create the object
            ResourceSource object = createObject(name, new Date(lastModified));

            // Parse the configuration-file
            Digester digester = new Digester();
            digester.addRuleSet(getRuleSet());
            digester.setErrorHandler(new DefaultErrorHandler());
            // Pushing before parse makes the created object the root the rule set's rules act
            // upon.
            digester.push(object);
            digester.parse(in);

            // Initialize and return the loaded object
            initialize(object);
            return object;
        }
        catch (IOException e) {
            throw new TVCException("Problem to read definition (" + name + ") -> Aborting", e);
        }
        catch (SAXException e) {
            throw new TVCException("Malformed definition (" + name + ") -> Aborting", e);
        }
        finally {
            if (in != null) {
                // A failed close is only logged, so it never replaces the returned object or the
                // exception already in flight.
                try { in.close(); } catch (IOException e) { logger.warn("Failed to close the InputStream for the resource", e); }
            }
        }
    }

}
