/*
 * Turns renderer class names into CellRenderer classes once, at construction. getInstance then
 * returns the cached instance of the first listed class assignable to the requested type.
 * Instances are created lazily with the no-argument constructor and kept in one static map shared
 * by every finder, so finders listing the same class share an object. Names that fail to load are
 * logged and skipped, and loaded classes that are not CellRenderers are dropped without logging.
 */
package com.lantato.tvc.core.gui.table.impl;

import com.lantato.tvc.core.gui.table.render.CellRenderer;
import com.lantato.tvc.core.util.SoftMap;
import com.lantato.tvc.log4j.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Helper to instantiate the cell renderers based on their class names. The
 * created instances are cached globally among all instances.
 */
public class RendererFinder {

    private final static Logger logger = Logger.getLogger(RendererFinder.class);

    private Class<? extends CellRenderer>[] rendererClasses;
    /**
     * The cache is keyed by concrete renderer class and is static, so it is shared by all finders.
     */
    private static Map<Class<? extends CellRenderer>, CellRenderer> globalRendererCache = new SoftMap<Class<? extends CellRenderer>, CellRenderer>();
    
    @SuppressWarnings("unchecked")
    public RendererFinder(String[] classNames) {
        if (classNames != null) {
            List<Class<? extends CellRenderer>> l = new ArrayList<Class<? extends CellRenderer>>();

            for (String className : classNames) {
                try {
                    Class<?> c = Class.forName(className);
                    if (CellRenderer.class.isAssignableFrom(c)) {
                        l.add((Class<? extends CellRenderer>) c);
                    }
                } catch (Exception e) {
                    // With debug enabled the stack trace is logged at debug level. Otherwise only
                    // an error line naming the class is written.
                    if (logger.isDebugEnabled()) {
                        logger.debug("Could not load cell renderer: " + className, e);
                    } else {
                        logger.error("Could not load cell renderer: " + className);
                    }
                }
            }

            // When no class is left, rendererClasses stays null, and getInstance returns null for
            // every type.
            if (!l.isEmpty()) {
                this.rendererClasses = l.toArray(new Class[l.size()]);
            }
        }
    }

    public CellRenderer getInstance(Class<? extends CellRenderer> type) {
        if (this.rendererClasses == null) {
            return null;
        }

        // Configuration order decides the match: the first class equal to the requested type or a
        // subtype of it wins.
        for (Class<? extends CellRenderer> rendererClasse : this.rendererClasses) {
            if (type.isAssignableFrom(rendererClasse)) {
                return getFromCache(rendererClasse);
            }
        }

        return null;
    }

    private CellRenderer getFromCache(Class<? extends CellRenderer> c) {
        // The first get without the lock serves the common case. The second get under the lock
        // keeps two threads from both creating and storing the same class.
        CellRenderer instance = globalRendererCache.get(c);
        if (instance == null) {
            synchronized (globalRendererCache) {
                instance = globalRendererCache.get(c);
                if (instance == null) {
                    try {
                        // On failure the error is logged, nothing is cached and null is returned,
                        // so a later call tries to create the instance again.
                        instance = c.newInstance();
                        globalRendererCache.put(c, instance);
                    } catch (Exception e) {
                        if (logger.isDebugEnabled()) {
                            logger.error("Could not create instance of renderer: " + c.getName(), e);
                        } else {
                            logger.error("Could not create instance of renderer: " + c.getName());
                        }
                    }
                }
            }
        }

        return instance;
    }
}
