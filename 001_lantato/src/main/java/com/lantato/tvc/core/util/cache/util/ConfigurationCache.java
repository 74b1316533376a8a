/*
 * Looks up configuration objects of type T through an ordered chain of loaders: page object,
 * resource locator, then classpath. The first two loaders are added only when a page name or
 * resource type is given. getCacheItem asks each loader in turn and returns the first non-null
 * hit, so earlier loaders shadow later ones, while getAll concatenates what each loader holds.
 * Subclasses supply the two rule sets and init, which every loader calls on each parsed object to
 * get the key it is kept under, or null to reject it. The page and resource loaders keep
 * ObjectCache instances and reload after a clear, and in development mode also on access.
 */
package com.lantato.tvc.core.util.cache.util;

import com.lantato.tvc.commons.digester.RuleSet;
import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.db.PageUtils;
import com.lantato.tvc.core.res.ResourceDefLocator;
import com.lantato.tvc.core.res.ResourceDefType;
import com.lantato.tvc.core.util.ObjectCache;
import com.lantato.tvc.core.util.ObjectCacheListener;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.xml.digester.DigesterUtils;
import com.lantato.tvc.log4j.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xml.sax.SAXException;

/**
 * <p>
 * Util-class built to supply various loaders for locations likely to contain
 * configurations. this class has built-in support for the following sources:
 * </p>
 * <ul>
 * <li>Page Object (optional)</li>
 * <li>Resource Locator (optional)</li>
 * <li>Classpath (always on)</li>
 * </ul>
 * <p>
 * The order of these loaders define priority as well.
 * </p>
 * 
 * @see ClasspathLoader
 * @see PageLoader
 * @see ResourceLoader
 */
public abstract class ConfigurationCache<T> {

    // Statics --------------------------------------------------------------
    
    private static final Logger logger = Logger.getLogger(ConfigurationCache.class);
    
    // Fields ---------------------------------------------------------------
    
    private final Loader<T>[] loaders;

    // Constructors ---------------------------------------------------------
    
    @SuppressWarnings("unchecked")
    public ConfigurationCache(String cacheName, String pageObjectName, ResourceDefType resourceType) {
        // Capacity 3 matches the most loaders this constructor can add.
        List<Loader<T>> loaders = new ArrayList<Loader<T>>(3);
        // Only load and enable page-objects if a name is provided
        if (!StringUtils.isOnlyWhitespaceOrEmpty(pageObjectName)) {
            loaders.add(new PageLoader<T>(this, cacheName, pageObjectName));
        }
        // Only load and enable resources if a type is provided
        if (resourceType != null) {
            loaders.add(new ResourceLoader<T>(this, cacheName, resourceType));
        }
        // But always enable classpath-loading
        loaders.add(new ClasspathLoader<T>(this));
        // Transform the list into the array
        this.loaders = (Loader<T>[]) loaders.toArray(new Loader[loaders.size()]);
    }

    // Methods --------------------------------------------------------------
    
    public final T getCacheItem(String id) throws TVCException {
        // Iteration order is the priority: page, then resource, then classpath.
        for (Loader<T> loader : loaders) {
            T c = loader.get(id);
            if (c != null) {
                return c;
            }
        }
        // Reached only when every loader returned null; for the classpath loader the id is used
        // directly as a resource path.
        return null;
    }

    /**
     * The same key may appear from several loaders, so the list can hold more than one object for
     * it; the classpath loader contributes nothing here.
     */
    public final List<T> getAll() throws TVCException {
        List<T> all = new ArrayList<T>();
        for (Loader<T> loader : loaders) {
            for (T t : loader.getAll()) {
                all.add(t);
            }
        }
        return all;
    }

    /**
     * <p>
     * Used when parsing resources from the resource locator and the classpath.
     * </p>
     */
    protected abstract RuleSet getRuleSetForResourceLoader();

    /**
     * <p>
     * Used when parsing resources from the Page Objects.
     * </p>
     */
    protected abstract RuleSet getRuleSetForPageLoader();

    /**
     * Returns the key the object is stored under, or null to deny it; name is the page name, the
     * resource definition name or the classpath path it came from.
     */
    protected abstract String init(T object, String name) throws TVCException;

    // Private Classes ------------------------------------------------------
    
    private static abstract class Loader<T> {
        protected abstract T get(String name) throws TVCException;
        protected abstract Collection<T> getAll() throws TVCException;
    }

    // ------------------------------------------------------------------------------------------

    private static class PageLoader<T> extends Loader<T> implements ObjectCacheListener {

        private final ConfigurationCache<T> ref;
        private final String pageName;
        private final ObjectCache<String, T> cache;
        /**
         * Null means nothing has been loaded yet; otherwise it holds the page's modified string
         * from the last load, which is compared to detect changes.
         */
        private String modifiedStr;

        private PageLoader(ConfigurationCache<T> ref, String cacheName, String pageName) {
            this.ref = ref;
            this.cache = new ObjectCache<String, T>(cacheName + " [page]", this);
            this.pageName = pageName;
            if (logger.isDebugEnabled()) {
                logger.debug("---> Page Object Name: " + pageName);
            }
        }

        /**
         * Resetting the marker makes the next get or getAll reload the page.
         */
        @Override
        public synchronized void cacheWasCleared(ObjectCache<?, ?> objectCache) {
            // Enforces reload
            modifiedStr = null;
        }

        protected T get(String name) throws TVCException {
            ensureLoaded();
            return cache.get(name);
        }

        protected Collection<T> getAll() throws TVCException {
            ensureLoaded();
            return this.cache.map().values();
        }

        /**
         * Three cases: never loaded, so load if the page exists; loaded and in development mode,
         * so reload only when the page exists and its modified string differs; otherwise keep the
         * cache. Returns whether a load ran.
         */
        private synchronized boolean ensureLoaded() throws TVCException {

            if (this.modifiedStr == null) {
                // If the page is missing, modifiedStr stays null, so every later call checks for
                // it again.
                return configExists() ? loadIt() : false;
            }
            else if (TVCSystem.getInstance().isDevelopmentMode() && configExists() && !PageUtils.getModifiedStr(this.pageName).equals(this.modifiedStr)) {
                return loadIt();
            }

            return false;

        }

        private boolean configExists() throws TVCException {
            if (!PageUtils.exists(this.pageName)) {
                logger.warn("The page object containing the configurations does not exist [page=" + this.pageName + "] !");
                return false;
            }
            return true;
        }

        private boolean loadIt() throws TVCException {
            if (logger.isDebugEnabled()) {
                logger.debug("About to load configuration from page: " + this.pageName);
            }

            if (!PageUtils.exists(this.pageName)) {
                logger.warn("The page object does not exist [name=" + this.pageName + "]");
                return false;
            }

            // Clear the cache
            this.cache.clear();

            // Init the modified-str
            this.modifiedStr = PageUtils.getModifiedStr(this.pageName);

            // Parse the page
            InputStream in = PageUtils.getInputStream(this.pageName);
            // The cache is cleared and modifiedStr recorded before parsing, so if parsing fails
            // the empty cache counts as loaded until the page changes or the cache is cleared.
            List<T> l = new ArrayList<T>();
            try {
                DigesterUtils.parse(l, this.ref.getRuleSetForPageLoader(), in);
            }
            catch (IOException ioe) {
                logger.warn("IO Problems while parsing/loading configuration", ioe);
            }
            catch (SAXException saxe) {
                // A SAXException may wrap the real cause; that cause is logged when present, else
                // the SAXException itself.
                Exception e = saxe.getException();
                if (e == null) { e = saxe; }
                logger.warn("Unable to parse configuration", e);
            }

            // Init each of the loaded items
            for (T object : l) {
                try {
                    // A TVCException or a null key affects only this item; the rest of the list is
                    // still stored.
                    String item = this.ref.init(object, this.pageName);
                    if (item == null) {
                        logger.warn("Skipping item, as it was denied!");
                    }
                    else {
                        if (logger.isDebugEnabled()) {
                            logger.debug("  Adding configuration: " + item);
                        }
                        this.cache.set(item, object);
                    }
                }
                catch (TVCException t) {
                    logger.warn("Unable to initialize the loaded configuration item", t);
                }
            }

            // Reports true even when parsing failed, since a load was attempted and the marker was
            // set.
            return true;
        }

    }

    // ------------------------------------------------------------------------------------------
    
    private static class ResourceLoader<T> extends Loader<T> implements ObjectCacheListener {

        private final ConfigurationCache<T> ref;
        private final ResourceDefType resourceType;
        private final ObjectCache<String, T> cache;
        /**
         * Set after the first full pass over the definitions; cacheWasCleared resets it.
         */
        private boolean loaded = false;

        private ResourceLoader(ConfigurationCache<T> ref, String cacheName, ResourceDefType resourceType) {
            this.ref = ref;
            this.cache = new ObjectCache<String, T>(cacheName + " [resource]", this);
            this.resourceType = resourceType;
        }

        @Override
        public synchronized void cacheWasCleared(ObjectCache<?, ?> objectCache) {
            // Enforces reload
            loaded = false;
        }

        public T get(String name) throws TVCException {
            // The name is mapped through the resource locator's id for this type, so a hit needs
            // the key from init to equal that id.
            return ensureLoaded().get(TVCSystem.getInstance().getResourceLocator().getId(this.resourceType, name));
        }

        public Collection<T> getAll() throws TVCException {
            return ensureLoaded().map().values();
        }

        private synchronized ObjectCache<String, T> ensureLoaded() {
            // In development mode every definition is reparsed on each call; the cache is not
            // cleared first, so keys stored earlier remain until overwritten.
            if (!this.loaded || TVCSystem.getInstance().isDevelopmentMode()) {
                ResourceDefLocator rdl = TVCSystem.getInstance().getResourceLocator();
                Iterator<String> itr = rdl.getDefinitionResourceNames(this.resourceType);
                // One list is reused for all definitions; load clears it first, so each
                // definition's objects are initialized with that definition's own name.
                List<T> l = new ArrayList<T>();
                RuleSet ruleSet = this.ref.getRuleSetForResourceLoader();
                boolean dbg = logger.isDebugEnabled();
                while (itr.hasNext()) {
                    String name = itr.next();
                    if (dbg) { logger.debug("About to parse config: " + name); }
                    load(l, rdl.getDefinitionResource(this.resourceType, name), ruleSet);
                    for (T object : l) {
                        try {
                            String item = this.ref.init(object, name);
                            if (item == null) {
                                logger.warn("Skipping item, as it was denied!");
                            }
                            else {
                                if (logger.isDebugEnabled()) {
                                    logger.debug("  Adding configuration: " + item);
                                }
                                this.cache.set(item, object);
                            }
                        }
                        catch (TVCException t) {
                            logger.warn("Could not initialize configuration: " + name, t);
                        }
                    }
                }
                // Set even when some definitions failed to parse or initialize, because those
                // failures are only logged.
                this.loaded = true;
            }
            return this.cache;
        }

        private void load(List<T> l, URL url, RuleSet ruleSet) {
            // Emptying here keeps objects from the previous definition out of this one's init
            // pass.
            l.clear();
            InputStream in = null;
            try {
                in = url.openStream();
                DigesterUtils.parse(l, ruleSet, in);
            }
            catch (IOException ioe) {
                logger.warn("IO Problems while parsing/loading configuration", ioe);
            }
            catch (SAXException saxe) {
                Exception e = saxe.getException();
                if (e == null) { e = saxe; }
                logger.warn("Unable to parse configuration", e);
            }
            finally {
                if (in != null) {
                    try {
                        in.close();
                    }
                    catch (IOException e) {
                        logger.info("Could not close stream", e);
                    }
                }
            }
        }

    }

    // ------------------------------------------------------------------------------------------

    private static class ClasspathLoader<T> extends Loader<T> {

        /**
         * Only successful loads are stored, so a path with no resource or no accepted item is
         * looked up again on every call.
         */
        private final Map<String, T> instances = new HashMap<String, T>();
        private final ConfigurationCache<T> ref;

        private ClasspathLoader(ConfigurationCache<T> ref) {
            this.ref = ref;
        }

        public T get(String name) throws TVCException {
            // The first read is taken without the lock; on a miss the lock is taken and the map
            // checked again, so only one thread loads a given name while it is held.
            T cfg = this.instances.get(name);
            if (cfg == null) {
                synchronized (this.instances) {
                    cfg = this.instances.get(name);
                    if (cfg == null) {
                        cfg = load(name);
                        if (cfg != null) {
                            this.instances.put(name, cfg);
                        }
                    }
                }
            }
            return cfg;
        }

        private T load(String name) {
            try {
                // Class.getResourceAsStream resolves a name without a leading slash against this
                // class's package, and one with a slash against the classpath root.
                InputStream i = getClass().getResourceAsStream(name);
                if (i != null) {
                    List<T> l = new ArrayList<T>();
                    DigesterUtils.parse(l, this.ref.getRuleSetForResourceLoader(), i);
                    for (T object : l) {
                        String item = this.ref.init(object, name);
                        if (item == null) {
                            logger.warn("Skipping item, as it was denied!");
                        }
                        else {
                            if (logger.isDebugEnabled()) {
                                logger.debug("  Adding configuration: " + item);
                            }
                            // Only the first accepted object of the file is returned and cached;
                            // any later objects in it are ignored.
                            return object;
                        }
                    }
                }
            }
            catch (Exception e) {
                // Every exception, including a TVCException from init, ends here and is logged
                // only at debug level, so a broken file looks like a plain miss.
                if (logger.isDebugEnabled()) {
                    logger.debug("Unable to load configuration [name=" + name + ", reason=" + e.getMessage() + "]");
                }
            }
            return null;
        }

        public Collection<T> getAll() throws TVCException {
            // Classpath entries are found only by exact path, so there is nothing to enumerate.
            return Collections.emptyList();
        }

    }

}
