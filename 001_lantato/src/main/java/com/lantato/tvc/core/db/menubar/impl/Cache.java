/*
 * Holds the definitions of one admin type, menu or command, in an in-memory cache keyed by name,
 * plus a cached list of every name of that type read from the database. get returns a cached
 * definition or loads it with LoadAction, which exports the admin object as XML, parses it with
 * the given rule set and caches every definition the export yields. In development mode get also
 * compares the stored and database modified times, reloading stale entries and evicting deleted
 * ones. Loads run under a lock on the object cache, and clearing that cache drops the name list.
 */
package com.lantato.tvc.core.db.menubar.impl;

import com.lantato.tvc.commons.collections.CollectionUtils;
import com.lantato.tvc.commons.digester.Digester;
import com.lantato.tvc.commons.digester.RuleSet;
import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.db.DateUtils;
import com.lantato.tvc.core.db.ExportUtils;
import com.lantato.tvc.core.db.MQLUtils;
import com.lantato.tvc.core.db.MxVersion;
import com.lantato.tvc.core.db.transaction.TxAction;
import com.lantato.tvc.core.db.transaction.TxManager;
import com.lantato.tvc.core.gui.menubar.impl.def.ComponentDef;
import com.lantato.tvc.core.util.ObjectCache;
import com.lantato.tvc.core.util.ObjectCacheListener;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.xml.KeyValueEntityResolver;
import com.lantato.tvc.log4j.Logger;

import java.io.IOException;
import java.io.Reader;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.xml.sax.SAXException;

public class Cache<T extends ComponentDef & MxComponentDef> {

    private static final Logger logger = Logger.getLogger(Cache.class);

    private final RuleSet ruleSet;
    /**
     * Name list from the last "list" query, held as an unmodifiable list; set to null when the
     * object cache is cleared.
     */
    private List<String> allNames = new ArrayList<String>();

    private final ObjectCache<String, T> cache;

    // menu or command
    private final String type;

    public Cache(final String theType, final RuleSet theRuleSet) {
        this.ruleSet = theRuleSet;
        this.type = theType;
        // The listener ties the two caches together: after a clear, the next getNames call finds
        // no list and queries the database again.
        this.cache = new ObjectCache<String, T>(type, new ObjectCacheListener() {

            @Override
            public void cacheWasCleared(ObjectCache<?, ?> theCache) {
                Cache.this.allNames = null;
            }

        });
    }

    /**
     * Same as exists, but any exception, such as a failing database query, is reported as false.
     */
    public boolean existsNoThrow(Object resource) {
        try {
            return exists(resource);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Only String names can match; anything else is false. A name missing from the held list
     * triggers a forced reload in development mode only, so admin objects created after the list
     * was read are found there, while in other modes they stay unknown as long as the held list
     * lasts.
     */
    public boolean exists(Object resource) throws TVCException {
        if (resource instanceof String) {
            String name = (String) resource;
            if (getNames(false).contains(name)) {
                return true;
            } else if (TVCSystem.getInstance().isDevelopmentMode()) {
                return getNames(true).contains(name);
            } else return false;
        } else return false;
    }

    public List<String> getNames() throws TVCException {
        return getNames(false);
    }

    private List<String> getNames(boolean forceReload) throws TVCException {

        List<String> names = allNames;
        // Reloads when no list is held or a reload is forced; the check is repeated under the
        // cache lock, and the MQL output is split into one name per line.
        if (CollectionUtils.isEmpty(names) || forceReload) {
            synchronized (cache) {
                if (CollectionUtils.isEmpty(names) || forceReload) {
                    names = Arrays.asList(StringUtils.split(
                            MQLUtils.mql("list " + type), "\n"));
                    allNames = Collections.unmodifiableList(names);
                }
            }
        }
        return names;
    }

    /**
     * Returns null when the export yields no definition with this name, or, in development mode,
     * when the name no longer exists, in which case the stale entry is also removed.
     */
    public T get(String resource, MxComponentLoader loader) throws TVCException {

        T def = cache.get(resource);

        // no cached entry, load it
        if (def == null) {
            synchronized (cache) {
                def = cache.get(resource);
                if (def == null) {
                    if ((def = doLoad(resource)) != null)
                        def.setLoader(loader);
                }
            }
        }
        // try to determine if we need to refresh
        else {

            // Flags are 0 or 1. A modified time of 0 means the date could not be read while
            // parsing, so load is 1 and the entry is reloaded on each get until a date is read; d
            // keeps the database time read here so the check under the lock need not query again.
            long d = 0, reload = 0, load = def.getModifiedTime() == 0 ? 1 : 0;

            if (load != 1 && TVCSystem.getInstance().isDevelopmentMode()) {
                if (exists(resource)) {
                    // Example: cached time 1000, database time 2000, so reload becomes 1 and the
                    // entry is loaded again below.
                    reload = (d = lastModified(def.getName())) != def.getModifiedTime() ? 1 : 0;
                } else {
                    cache.remove(resource);
                    return null;
                }
            }

            if (load == 1 || reload == 1) {
                synchronized (cache) {
                    // Re-reads the entry and repeats both checks under the lock, since another
                    // thread may have reloaded it meanwhile; d == 0 means no time was read outside
                    // the lock.
                    def = cache.get(resource);

                    load = def.getModifiedTime() == 0 ? 1 : 0;

                    if (load != 1 && TVCSystem.getInstance().isDevelopmentMode()) {
                        reload = ((d == 0 ? lastModified(def.getName()) : d) != def.getModifiedTime()) ? 1
                                : 0;
                    }

                    if (load == 1 || reload == 1) {
                        if (logger.isDebugEnabled())
                            logger.debug(
                                    "Reloading " + type + " " + def.getName() + " from database");
                        if ((def = doLoad(def.getName())) != null)
                            def.setLoader(loader);
                    }
                }
            }
        }

        return def;
    }

    /**
     * Reads the modified date through an escaped MQL print; empty output and an unparseable date
     * both end in a TVCException.
     */
    protected long lastModified(String name) throws TVCException {
        try {
            String ret = MQLUtils.mql(String.format(
                    "escape print %s \"%s\" select modified dump",
                    type, MQLUtils.escapeString(name)));

            if (StringUtils.isOnlyWhitespaceOrEmpty(ret))
                throw new TVCException("Failed to get modified date");

            return DateUtils.getDateFormatInstance().parse(ret).getTime();
        } catch (ParseException pe) {
            logger.error("Failed to parse date retrieved from database", pe);
            throw new TVCException(pe);
        }
    }

    /**
     * Runs the export and parse through TxManager.doPrivileged; exceptions other than TVCException
     * are wrapped in one.
     */
    protected T doLoad(String resource) throws TVCException {
        try {
            LoadAction action = new LoadAction(type, resource, ruleSet, cache);
            return TxManager.doPrivileged(action);
        } catch (TVCException e) {
            throw e;
        } catch (Exception e) {
            throw new TVCException(e);
        }
    }

    @SuppressWarnings("serial")
    protected class LoadAction implements TxAction<T> {

        private final String type;
        private final String resource;
        private final RuleSet ruleSet;
        private final ObjectCache<String, T> cache;

        public LoadAction(String type, String resource, RuleSet ruleSet, ObjectCache<String, T> cache) {
            super();
            this.type = type;
            this.resource = resource;
            this.ruleSet = ruleSet;
            this.cache = cache;
        }

        @Override
        public T run() throws Exception {

            long t0 = 0;
            if (logger.isDebugEnabled()) {
                logger.debug("About to load " + type + " with name "
                        + resource);
                t0 = System.currentTimeMillis();
            }

            // load via XML data stream
            Reader reader = ExportUtils.exportAdmin(type, resource);

            Digester digester = new Digester();
            digester.addRuleSet(ruleSet);
            digester.setEntityResolver(KeyValueEntityResolver.newMatrixProductVersionResolver(MxVersion.current()));

            List<T> list = new LinkedList<T>();
            // The list sits at the bottom of the digester stack; the rule sets end with a
            // SetNextRule that calls add on it for each parsed definition.
            digester.push(list);

            try {
                digester.parse(reader);
            } catch (IOException e) {
                throw new TVCException("Failed to parse export", e);
            } catch (SAXException e) {
                throw new TVCException("Failed to parse export", e);
            }

            if (logger.isDebugEnabled()) {
                logger.debug(String.format(
                        "Loaded %d %s(s) in %d ms.",
                        list.size(), type,
                        System.currentTimeMillis() - t0));
            }

            // add everything to cache
            put(cache, list);

            // A single parsed definition is returned even if its name differs from the request;
            // with several, only an exact name match is returned, otherwise null.
            if (list.size() > 1) {
                // several definitions were exported, return the one
                // matching the requested name
                for (T def : list) {
                    if (def.getName().equals(resource))
                        return def;
                }
                return null;
            } else if (list.size() == 1) {
                return list.get(0);
            } else {
                return null;
            }
        }

        private void put(ObjectCache<String, T> cache, List<T> defs) {
            for (T def : defs) {
                // Overwrites any entry already held under the same name.
                cache.set(def.getName(), def);
            }
        }
    }
}
