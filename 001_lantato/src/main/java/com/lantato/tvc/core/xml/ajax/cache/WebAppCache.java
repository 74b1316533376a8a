/*
 * Supplies one service object per ServiceDescriptor, keeping it for as long as the descriptor's
 * scope says. getServiceInstance picks an InternalCache stored under the CACHE attribute of the
 * ServletContext, the HttpSession or the request, creating that cache on first use. The
 * InternalCache then maps descriptors to instances and builds a missing instance through the
 * type's public no-argument constructor. Application and session caches are synchronized because
 * other requests share them, while request caches take no locks.
 */
package com.lantato.tvc.core.xml.ajax.cache;

import com.lantato.tvc.core.xml.ajax.Scope;
import com.lantato.tvc.core.xml.ajax.descriptor.ServiceDescriptor;
import com.lantato.tvc.log4j.Logger;

import java.util.Map;
import java.util.WeakHashMap;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Cache manager implementation for servlet containers.
 *
 */
public class WebAppCache implements Cache {

    /**
     * Attribute key for storing internal cache.
     */
    private static final String CACHE = "com.lantato.tvc.core.xml.ajax.engine.WebAppCache#CACHE";

    /**
     * The logger
     */
    private static final Logger logger = Logger.getLogger(WebAppCache.class);

    /**
     * The interface to the application
     */
    private ServletContext application;

    /**
     * The interface to the request
     */
    private HttpServletRequest request;

    /**
     * A new WebAppCache is built around one request; the application context serves APPLICATION
     * scope, and the request serves SESSION and REQUEST scope.
     */
    public WebAppCache(final ServletContext application, final HttpServletRequest request) {
        this.application = application;
        this.request = request;
    }

    @Override
    public Object getServiceInstance(final ServiceDescriptor service) throws CacheException {
        // A null descriptor is rejected here, before its scope is read.
        if (service == null) {
            throw new NullPointerException();
        }

        final InternalCache cache = getInternalCache(service.getScope());
        return cache.getInstance(service);
    }

    /**
     * Gets the internal cache for the specified scope.
     *
     * @param scope the scope
     * @return the corresponding cache
     * @throws CacheException if no cache exist for the scope
     */
    protected InternalCache getInternalCache(final Scope scope) throws CacheException {
        // Double-checked creation: the cheap unlocked read covers the usual hit, and the re-read
        // under the context lock stops two first callers from each storing their own cache, which
        // would make them build separate instances.
        if (scope == Scope.APPLICATION) {
            InternalCache cache = (InternalCache) application.getAttribute(CACHE);
            if (cache == null) {
                synchronized (application) {
                    cache = (InternalCache) application.getAttribute(CACHE);
                    if (cache == null) {
                        cache = new InternalCache(true);
                        application.setAttribute(CACHE, cache);
                    }
                }
            }
            return cache;
        } else if ( scope == Scope.SESSION) {
            // getSession() with no argument creates a session if the request has none, so
            // SESSION-scoped services always get a session.
            final HttpSession session = request.getSession();
            InternalCache cache = (InternalCache) session.getAttribute(CACHE);
            if (cache == null) {
                synchronized (session) {
                    cache = (InternalCache) session.getAttribute(CACHE);
                    if (cache == null) {
                        cache = new InternalCache(true);
                        session.setAttribute(CACHE, cache);
                    }
                }
            }
            return cache;
        } else if (scope == Scope.REQUEST) {
            // Request attributes belong to this request alone, so the cache is created without
            // locking and with sync false.
            InternalCache cache = (InternalCache) request.getAttribute(CACHE);
            if (cache == null) {
                cache = new InternalCache(false);
                request.setAttribute(CACHE, cache);
            }
            return cache;
        }
        // Reached by a null scope or by any Scope value that has no branch above.
        logger.warn("Unknown scope: " + scope);
        throw new CacheException("Unknown scope: " + scope, "tvc.core.xml.ajax.cache.error.unknownScope", new Object[] {scope});
    }

    /**
     * Internal Cache
     */
    protected static class InternalCache {

        /**
         * True for application and session caches, which makes getInstance lock on the instances
         * map.
         */
        private final boolean sync;
        /**
         * Keys are held weakly, so an entry disappears once nothing else keeps its
         * ServiceDescriptor reachable; lookups rely on the descriptor's equals and hashCode.
         */
        private Map<ServiceDescriptor, Object> instances = new WeakHashMap<ServiceDescriptor, Object>();

        /**
         * Constructor for internal cache.
         * @param sync if operations on the internal cache needs to be synchronized
         */
        public InternalCache(final boolean sync) {
            this.sync = sync;
        }

        public Object getInstance(final ServiceDescriptor config) throws CacheException {
            // Synchronized caches take the lock for this first read; on a miss, they check again
            // under the lock so only one instance is created per descriptor.
            Object instance;
            if (sync) {
                synchronized (instances) {
                    instance = instances.get(config);
                }
            } else {
                instance = instances.get(config);
            }

            if (instance == null) {
                if (sync) {
                    synchronized (instances) {
                        instance = instances.get(config);
                        if (instance == null) {
                            // If construction throws, nothing is put in the map, so the next call
                            // for the same descriptor tries again.
                            instance = newInstance(config.getType());
                            instances.put(config, instance);
                        }
                    }
                } else {
                    instance = newInstance(config.getType());
                    instances.put(config, instance);
                }
            }

            return instance;
        }

        protected Object newInstance(final Class<?> type) throws CacheException {
            if (logger.isDebugEnabled()) {
                logger.debug("Creating new service instance [class=" + type.getName() + "]");
            }
            try {
                // Only a public no-argument constructor is found; a missing constructor or any
                // exception from it is logged and wrapped in a CacheException carrying the class
                // name.
                return type.getConstructor().newInstance();
            } catch (final Exception e) {
                logger.warn("Failed to create service instance: " + type.getName(), e);
                throw new CacheException("Failed to create service instance: " + type.getName(), e,
                        "tvc.core.xml.ajax.cache.error.newInstance", new Object[] {type.getName()});
            }
        }

    }


}
