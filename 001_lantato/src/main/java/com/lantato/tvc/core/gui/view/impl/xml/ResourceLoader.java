/*
 * Resolves view names to XML view definitions published through the system resource locator, and
 * builds views from them. getAvailableViewNames and canLoadView ask the locator, while
 * createViewDef hands out one shared definition per name from a static cache. Each definition
 * records the locator's last-modified value whenever its stream is opened, and isObsolete compares
 * against that value outside production mode. Views built from a definition take their name from
 * it and copy themselves by wrapping the same definition.
 */
package com.lantato.tvc.core.gui.view.impl.xml;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.gui.view.View;
import com.lantato.tvc.core.gui.view.impl.AbstractView;
import com.lantato.tvc.core.gui.view.impl.DefinitionBasedView;
import com.lantato.tvc.core.res.DefaultResourceDefType;
import com.lantato.tvc.core.res.ResourceDefConsumer;
import com.lantato.tvc.core.res.ResourceDefLocator;
import com.lantato.tvc.core.res.ResourceDefType;
import com.lantato.tvc.core.util.ObjectCache;
import com.lantato.tvc.log4j.Logger;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xml.sax.InputSource;

/**
 * Loads the definition of a {@link View} from a XML definition resource of type "view".
 * 
 */
public class ResourceLoader extends XMLLoader {
    public static final ResourceDefType RESOURCE_TYPE = new DefaultResourceDefType("view");
    /**
     * Keyed by view name; it holds the definition objects, which are parsed later and not when
     * they are cached.
     */
    private static final ObjectCache<String, ResourceBasedXMLViewDef> CACHE = new ObjectCache<>("view");

    @Override
    public List<String> getAvailableViewNames() {
        ResourceDefLocator locator = TVCSystem.getInstance().getResourceLocator();
        // The iterator is drained into a new list, so callers get a list they can reuse, and it is
        // empty when no view resources exist.
        Iterator<String> itr = locator.getDefinitionResourceNames(RESOURCE_TYPE);
        List<String> retval = new ArrayList<>();
        while (itr.hasNext()) {
            retval.add(itr.next());
        }
        return retval;
    }

    @Override
    public boolean canLoadView(final Object resource) {
        if (resource instanceof String) {
            String name = (String) resource;
            // Names the resource type does not recognize return false without any lookup in the
            // locator.
            if (RESOURCE_TYPE.isRecognized(name)) {
                ResourceDefLocator locator = TVCSystem.getInstance().getResourceLocator();
                return locator.exists(RESOURCE_TYPE, name);
            }
        }
        return false;
    }

    @Override
    protected XMLViewDef createViewDef(final Object resource) throws TVCException {
        if (resource instanceof String) {
            String name = (String) resource;
            // The first lookup runs without the lock, so cache hits cost no synchronization. The
            // second lookup inside the lock keeps two threads from creating separate definitions
            // for the same name.
            ResourceBasedXMLViewDef def = CACHE.get(name);
            if (def == null) {
                synchronized (CACHE) {
                    def = CACHE.get(name);
                    if (def == null) {
                        def = new ResourceBasedXMLViewDef(name);
                        CACHE.set(name, def);
                    }
                }
            }
            return def;
        }
        return null;
    }

    /**
     * An XML-based view definition which is loaded based on a resource.
     * 
     */
    public static class ResourceBasedXMLViewDef extends XMLViewDef implements ResourceDefConsumer {
        private static final Logger logger = Logger.getLogger(ResourceBasedXMLViewDef.class);

        /**
         * Holds 0 until getInputSource first runs, so an early isObsolete call compares the
         * resource against 0.
         */
        private long modifiedStamp;

        private final String name;

        /**
         * Creates the view definition.
         * 
         * @param name the name of the view
         */
        public ResourceBasedXMLViewDef(final String name) {
            this.modifiedStamp = 0;
            this.name = name;
        }

        @Override
        public String getName() {
            return this.name;
        }

        @Override
        public synchronized boolean isObsolete() throws TVCException {
            // In production mode the locator is never asked, so definitions are never reported
            // obsolete there.
            if (TVCSystem.getInstance().isProductionMode()) {
                return false;
            }
            return TVCSystem.getInstance().getResourceLocator().isModified(this, this.modifiedStamp);
        }

        @Override
        protected InputSource getInputSource() throws TVCException {
            ResourceDefLocator locator = TVCSystem.getInstance().getResourceLocator();
            URL url = locator.getDefinitionResource(this);
            try {
                // Refreshed on every read, so a later isObsolete call measures changes since this
                // read.
                this.modifiedStamp = locator.getLastModified(this);
                return new InputSource(url.openStream());
            } catch (IOException ioe) {
                logger.error("Problem to read definition -> Aborting", ioe);
                // Read failures are logged and rethrown as TVCException, the single exception type
                // callers of this loader handle.
                throw new TVCException(ioe);
            }
        }

        @Override
        protected View createViewImpl() {
            return new ResourceBasedXMLView(this);
        }

        @Override
        public ResourceDefType getResourceType() {
            return ResourceLoader.RESOURCE_TYPE;
        }
    }

    /**
     * A view that is defined by an XML definition resource.
     * 
     */
    public static class ResourceBasedXMLView extends DefinitionBasedView {
        /**
         * Creates the view.
         * 
         * @param def the view definition to create an instance of
         */
        public ResourceBasedXMLView(final ResourceBasedXMLViewDef def) {
            super(def);
        }

        @Override
        public String getName() {
            return ((ResourceBasedXMLViewDef) getDef()).getName();
        }

        @Override
        protected AbstractView createCopy() throws TVCException {
            // The copy wraps the same cached definition, so no XML is parsed again.
            return new ResourceBasedXMLView((ResourceBasedXMLViewDef) getDef());
        }
    }
}
