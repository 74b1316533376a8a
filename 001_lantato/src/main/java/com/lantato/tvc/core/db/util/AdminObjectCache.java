/*
 * Caches admin objects of one MQL admin type, keyed by name, in a named Cache whose private Loader
 * builds entries through the subclass's newInstance. Beside the cache it keeps a sorted list of
 * all known names, loaded lazily with an escape list MQL command run with privileged access and
 * guarded by synchronizing on the cache object. The loader admits a key only when exists confirms
 * the name, either from that list or by a single-name query that also appends the found name. When
 * the cache reports it was cleared, the loader drops the name list and calls onClear.
 */
package com.lantato.tvc.core.db.util;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.BasicUtils;
import com.lantato.tvc.core.db.MQLUtils;
import com.lantato.tvc.core.db.transaction.TxAction;
import com.lantato.tvc.core.db.transaction.TxManager;
import com.lantato.tvc.core.util.CollectionUtils;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.util.cache.Cache;
import com.lantato.tvc.core.util.cache.CacheLoader;
import com.lantato.tvc.core.util.cache.CacheRef;
import com.lantato.tvc.core.util.cache.loader.PrivilegedWrapper;
import com.lantato.tvc.log4j.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public abstract class AdminObjectCache<T> {

    private static final Logger logger = Logger.getLogger(AdminObjectCache.class);

    /**
     * Null means not loaded; exists and getAllNames reload it then, clearAllNames resets it, and
     * remove and exists edit it in place.
     */
    private List<String> allNames; // in-memory cached names

    private final String adminType; // e.g. 'type' or 'table'
    private final Cache cache;

    /**
     * The returned instance has no admin type and no cache, so get and reloadItem return null,
     * exists returns false and getAllNames an empty list.
     */
    public static <T> AdminObjectCache<T> emptyCache() {
        return new AdminObjectCache<T>() {
            @Override
            protected T newInstance(String name) throws TVCException {
                return null;
            }
        };
    }

    private AdminObjectCache() {
        this.adminType = null;
        this.cache = null;
    }

    public AdminObjectCache(String adminType) {
        this(adminType, false);
    }

    public AdminObjectCache(String adminType, boolean requiresPrivilegedAccess) {
        if( adminType == null ) {
            throw new NullPointerException();
        }
        if( logger.isDebugEnabled() ) {
            logger.debug("Creating admin object cache [adminType=" + adminType + "]");
        }
        this.adminType = adminType;
        this.cache = createCache(adminType, requiresPrivilegedAccess);
    }

    protected Cache createCache(String adminType, boolean requiresPrivilegedAccess) {
        // When privileged access is requested the loader is wrapped in PrivilegedWrapper; the
        // Cache is registered under the admin type as its name.
        CacheLoader loader = new Loader(this);
        if( requiresPrivilegedAccess ) {
            loader = new PrivilegedWrapper(loader);
        }
        return Cache.newNamedCache(adminType, loader);
    }

    public final void clear() {
        if( cache != null ) {
            synchronized( cache ) {
                // This does not touch allNames itself; the name list is reset by clearAllNames,
                // which the loader calls from cacheWasCleared.
                cache.clear();
            }
        }
    }

    /**
     * Hook that the loader calls from cacheWasCleared, after the name list has been reset.
     */
    protected void onClear() {
        // do nothing
    }

    public void remove(String name) {
        if( cache != null ) {
            synchronized( cache ) {
                // Drops both the entry and the listed name, so a later exists check has to query
                // that name again.
                cache.remove(name);
                if( allNames != null ) {
                    allNames.remove(name);
                }
            }
        }
    }

    public T reloadItem(String name) throws TVCException {
        if( cache != null ) {
            // Holding the cache lock across remove and get keeps the other locked methods of this
            // class from running between dropping and reloading the entry; the lock is reentrant,
            // so the nested synchronized block in remove does not block.
            synchronized( cache ) {
                remove(name);
                return get(name);
            }
        } else {
            return null;
        }
    }

    /**
     * Returns the name of the admin type that is used in MQL, e.g. <code>type</code>.
     */
    public String getAdminType() {
        return adminType;
    }

    /**
     * Creates a new object instance of type T for the given name.
     */
    protected abstract T newInstance(String name) throws TVCException;

    @SuppressWarnings("unchecked")
    public T get(String name) throws TVCException {
        if( name == null ) {
            throw new NullPointerException();
        }
        if( cache == null ) {
            return null;
        } else {
            // The cast is unchecked because the cache stores plain objects; entries are produced
            // by Loader.load through newInstance.
            return (T) cache.get(name);
        }
    }

    public boolean exists(String name) throws TVCException {
        if( cache == null ) {
            return false;
        }
        // A null or empty list triggers a full reload from MQL before the lookup, so the first
        // exists call lists every name of the type.
        if( CollectionUtils.isEmpty(allNames) ) {
            loadAllNames(true); // load from MQL
        }
        // A name absent from the list still gets a single-name query, so objects created after the
        // list was loaded are found and appended.
        return contains(name) || exists(getAdminType(), name);
    }

    private boolean contains(String name) {
        synchronized( cache ) {
            return allNames != null && allNames.contains(name);
        }
    }

    private boolean exists(String adminType, String name) throws TVCException {
        String schema = findSchema(adminType, name);
        // Any non-blank query output counts as existing, and that output, not the name passed in,
        // is what gets added to the list.
        if( StringUtils.isNotBlank(schema) ) {
            synchronized( cache ) {
                if( allNames != null && !allNames.contains(schema) ) {
                    allNames.add(schema);
                }
            }
            return true;
        } else {
            return false;
        }
    }

    public List<String> getAllNames() throws TVCException {
        return getAllNames(false);
    }

    public List<String> getAllNames(boolean readFromDB) throws TVCException {
        if( cache == null ) {
            return Collections.emptyList();
        }
        // Without readFromDB a loaded list is reused; by default asStorageList returns a copy, so
        // callers cannot change the stored list.
        if( readFromDB || allNames == null ) {
            loadAllNames(readFromDB);
        }
        synchronized( cache ) {
            return asStorageList(allNames);
        }
    }

    private void loadAllNames(boolean readFromDB) throws TVCException {
        synchronized( cache ) {
            // Rechecked under the lock so that concurrent callers do not both query while the list
            // is unloaded; readFromDB forces a reload, and names are sorted before storing.
            if( readFromDB || allNames == null ) {
                List<String> names = listAllNames(adminType);
                Collections.sort(names);
                allNames = asStorageList(names);
            }
        }
    }

    /**
     * Allows the implementation to decide how to store the names loaded from the DB.
     * The returned list should be modifiable but may contain more restrictions if needed.
     * By default a new <code>ArrayList</code> instance is created.
     */
    protected List<String> asStorageList(List<String> names) {
        return new ArrayList<String>(names);
    }

    private List<String> listAllNames(String adminType) throws TVCException {
        if( adminType == null ) {
            return Collections.emptyList();
        }
        // Lists every object of the type with the pattern '*' and splits the output at newlines,
        // one name per line.
        return StringUtils.splitToList(queryName(adminType, "*"), "\n");
    }

    private String findSchema(String adminType, String name) throws TVCException {
        // Blank inputs and the name of BasicUtils.MODIFIED, compared ignoring case, return null
        // without a query, so exists reports false for them.
        if( StringUtils.isBlank(adminType) || StringUtils.isBlank(name)
                || BasicUtils.MODIFIED.getName().equalsIgnoreCase(name) ) {
            // 'modified' is never queried
            return null;
        } else {
            return queryName(adminType, name);
        }
    }

    protected String queryName(String adminType, String name) throws TVCException {
        return queryName(adminType, name, "");
    }

    protected final String queryName(final String adminType, final String name,
                                     final String selectable) throws TVCException {
        String s = "escape list " + adminType;
        // Tables are listed with the extra system keyword, the name is escaped and single-quoted,
        // and a non-blank selectable is appended; e.g. type table with no selectable gives escape
        // list table system followed by the quoted name.
        if( "table".equals(adminType) ) {
            s += " system";
        }
        s += " '" + MQLUtils.escapeString(name) + "'";
        if( StringUtils.isNotBlank(selectable) ) {
            s += " " + selectable;
        }

        return executePrivileged(s);
    }

    private static String executePrivileged(final String command) throws TVCException {
        TxAction<String> action = new TxAction<String>() {
            @Override
            public String run() throws Exception {
                return MQLUtils.mql(command);
            }
        };

        // Uses the local transaction context's privileged call when TxManager reports one
        // available, otherwise TxManager.doPrivileged.
        return TxManager.available() ?
                TxManager.getLocalTxContext().doPrivileged(action) : TxManager.doPrivileged(action);
    }

    public void clearAllNames() {
        if( cache != null ) {
            synchronized( cache ) {
                allNames = null;
            }
        }
    }

    /**
     * Controls whether the cache loader may fill the cache with all admin
     * objects of this type.
     * <p>
     * Default implementation returns <code>false</code>.
     * 
     */
    protected boolean isFillSupported() {
        return false;
    }

    private static class Loader implements CacheLoader {

        private final AdminObjectCache<?> ref;

        public Loader(AdminObjectCache<?> ref) {
            this.ref = ref;
        }

        @Override
        public void cacheWasCleared(Cache cache) {
            ref.clearAllNames();
            ref.onClear();
        }

        @Override
        public boolean canLoad(Object key) {
            // Non-string keys are never loadable; a TVCException while checking is logged at debug
            // level and treated as not loadable.
            if( key instanceof String ) {
                String name = (String) key;
                try {
                    return ref.exists(name);
                } catch( TVCException t ) {
                    if( logger.isDebugEnabled() ) {
                        logger.debug("Could not check if " + ref.getAdminType() + " '" + name
                                + "' exists");
                    }
                }
            }
            return false;
        }

        @Override
        public void fill(CacheRef cache) throws TVCException {
            // Fill runs only when the subclass enables it, putting one newInstance result into the
            // cache for each name from getAllNames.
            if( ref.isFillSupported() ) {
                boolean dbg = logger.isDebugEnabled();
                if( dbg ) {
                    logger.debug("About to fill cache with " + ref.getAdminType());
                }
                Iterator<String> names = ref.getAllNames().iterator();
                while( names.hasNext() ) {
                    String name = names.next();
                    if( dbg ) {
                        logger.debug("-> Adding " + ref.getAdminType() + " '" + name + "' to cache");
                    }
                    cache.set(name, ref.newInstance(name));
                }
            } else {
                if( logger.isDebugEnabled() ) {
                    logger.debug("fill() is not supported for " + ref.getAdminType());
                }
            }
        }

        @Override
        public boolean isObsolete(Object key, Object value) {
            // This loader never reports an entry as obsolete, so entries stay until removed or
            // cleared.
            return false;
        }

        @Override
        public Object load(Object key) throws TVCException {
            // Keys reaching load must be strings; any other key makes the cast throw
            // ClassCastException.
            return ref.newInstance((String) key);
        }

    }
}
