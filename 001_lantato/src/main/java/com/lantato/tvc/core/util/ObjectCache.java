package com.lantato.tvc.core.util;

import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.log4j.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A simple, lightweight cache implementation.
 * <p/>
 * Cache types are: {@link #NONE}, {@link #SOFT} and {@link #STRONG}.
 * <p/>
 * The <code>tvc.core.util.cache</code> property sets the default type to one
 * of: <code>NONE</code>, <code>SOFT</code> or <code>STRONG</code>
 * (where <code>STRONG</code> is the default). To declare the type for caches
 * named e.g <code>foo</code>, add <code>tvc.core.util.cache.foo</code> with
 * a similar value.
 * <p/>
 * Cache types may be specified using the
 * {@link #ObjectCache(String name, int type)} constructor, where
 * the cache implementation will attempt to use the property described above
 * to determine what type of cache to instantiate. In other words, the
 * cache type may be overriden by the system administrator in this manner.
 * <p/>
 * The cache stores its entries in an internal {@link Map}.
 *
 * @see Map
 * @see HashMap
 * @see #NONE
 * @see #SOFT
 * @see #STRONG
 */
public class ObjectCache<K,V> {

    private static final Logger logger = Logger.getLogger(ObjectCache.class);

    /**
     * This cache type does not allocate space for a cache,
     * instead all method calls are valid no-operations.
     * <p/>
     * One may wonder why this cache should ever need to be
     * instantiated. One example would be for systems which
     * need to support de-activation of a cache, a cache
     * which has been SOFT or STRONG,
     * may be replaced by a NONE cache without the need to change
     * any other code. It is also easy to determine whether a cache is
     * disabled; use {@link #isNone()}.
     */
    public static final int NONE = 0;

    /**
     * This cache type uses a {@link SoftMap}.
     */
    public static final int SOFT = 1;

    /**
     * This cache type uses a <code>HashMap</code>.
     * This type of cache should be used very carefully,
     * such as in a limited amount of situations and with
     * only a few instances instantiated. The cache should
     * also be cleared manually whenever needed.
     * <p/>
     * @see #clearAll()
     * @see #clear()
     * @see HashMap
     */
    public static final int STRONG = 2;

    // This is the default type, unless otherwise specified on construction.
    // It is retrieved from the TVCSystem.
    private static final int DEFAULT_TYPE = toTypeInt(
            TVCSystem.getInstance().getProperty("tvc.core.util.cache", "STRONG"), STRONG);

    // Registry of the created caches, used by operations such as
    // clearAll() and getAll().
    private static final Map<Object, ObjectCache<?,?>> INSTANCES = new SoftMap<Object, ObjectCache<?,?>>();

    private Map<K,V> cache;
    private final int id;
    private final int type;
    private String name;

    private List<ObjectCacheListener> listeners; // Keep this null by default

    /**
     * Incremented outside any lock, so ids are unique only when caches are created on a single
     * thread.
     */
    private static int ID_COUNTER = 0;

    /**
     * Using the default type.
     */
    public ObjectCache() {
        this(DEFAULT_TYPE);
    }

    public ObjectCache(ObjectCacheListener listener) {
        this(DEFAULT_TYPE, listener);
    }

    /**
     * This will attempt to use the system properties to configure
     * the cache type, falling back to the default type.
     * <p/>
     * @see #DEFAULT_TYPE
     */
    public ObjectCache(String name) {
        this(name, null);
    }

    public ObjectCache(String name, ObjectCacheListener listener) {
        this(name, DEFAULT_TYPE, listener);
    }

    /**
     * @see #SOFT
     * @see #STRONG
     */
    public ObjectCache(int type) {
        this(type, null);
    }

    public ObjectCache(int type, ObjectCacheListener listener) {
        this(null, type, listener);
    }

    /**
     * This will attempt to use the system properties to configure
     * the cache type, which means that the last parameter here is used
     * as a default.
     * <p/>
     * If the <code>name</code> is <code>null</code>, then this cache will
     * instantiated with the provided type, meaning that system administrator
     * overrides will be ignored.
     * <p/>
     * @see #clear()
     */
    public ObjectCache(String name, int def) {
        this(name, def, null);
    }


    /**
     * @see #ObjectCache(String, int)
     */
    public ObjectCache(String name, int def, ObjectCacheListener listener) {
        int type = def;
        // A named cache lets the per-name property override def. An unnamed cache always uses def.
        if (name != null) {
            if (logger.isDebugEnabled()) {
                logger.debug("Creating cache with name: " + name);
            }
            type = typeForName(name, def);
        }
        this.id = ID_COUNTER++;
        // A NONE type leaves cache null; every accessor treats that as an empty cache that ignores
        // writes.
        this.cache = createMap(type);
        this.type = type;
        this.name = name;
        addListener(listener);
        synchronized (INSTANCES) {
            INSTANCES.put(new Object(), this);
        }
    }

    /**
     * Allows adding of {@link ObjectCacheListener}, which are called
     * whenever some event happens in the cache.
     */
    public void addListener(ObjectCacheListener listener) {
        if (listener != null) {
            synchronized (this) {
                if (this.listeners == null) {
                    this.listeners = new ArrayList<ObjectCacheListener>();
                }
                this.listeners.add(listener);
            }
        }
    }

    private static <K,V> Map<K,V> createMap(int type) {
        switch (type) {
        case NONE:
            return null;
        case SOFT:
            return new SoftMap<K,V>();
        case STRONG:
            return new HashMap<K,V>();
        default:
            throw new IllegalArgumentException("Illegal type: " + type);
        }
    }

    /**
     * The identity of a cache uniquely identifies it within a given
     * virtual machine, and will be no less than zero, and less
     * than the number of caches instantiated within the virtual machine.
     * <p/>
     * @return the identity of this cache.
     */
    public int getId() {
        return id;
    }

    /**
     * Caches are internally stored in a {@link Map} implementation
     * as a cache is really just a map of keys-to-values.
     * <p/>
     * @return the map implementation of this cache.
     */
    public Map<K,V> map() {
        return cache;
    }

    /**
     * Get the type of this cache.
     * <p/>
     * @return the cache type, one of: {@link #NONE},
     * {@link #SOFT} or {@link #STRONG}.
     * @see #isNone()
     * @see #isSoft()
     * @see #isStrong()
     */
    public int getType() {
        return type;
    }

    /**
     * Determines whether this cache is <code>NONE</code>
     * type or not.
     * <p/>
     * @return <code>true</code> if this is a
     * <code>NONE</code> cache, <code>false</code> otherwise.
     * @see #NONE
     */
    public boolean isNone() {
        return type == NONE;
    }

    /**
     * Determines whether this cache is a <code>SOFT</code>
     * type or not.
     * <p/>
     * @return <code>true</code> if this is a <code>SOFT</code>
     * cache, <code>false</code> otherwise.
     * @see #SOFT
     */
    public boolean isSoft() {
        return type == SOFT;
    }

    /**
     * Determines whether this cache is a <code>STRONG</code>
     * type or not.
     * <p/>
     * @return <code>true</code> if this is a <code>STRONG</code>
     * cache, <code>false</code> otherwise.
     * @see #STRONG
     */
    public boolean isStrong() {
        return type == STRONG;
    }

    /**
     * The name, which may be <code>null</code>, optionally identifies
     * this cache.
     * <p/>
     * @return the name of this cache.
     */
    public String getName() {
        return name;
    }

    /**
     * @see Map#get(Object)
     */
    public synchronized V get(Object key) {
        if (cache == null) {
            return null;
        }
        return cache.get(key);
    }

    /**
     * @see Map#put(Object, Object)
     */
    public synchronized void set(K key, V value) {
        if (cache != null) {
            cache.put(key, value);
        }
    }


    /**
     * @see Map#remove(Object)
     */
    public synchronized V remove(Object key) {
        if (cache != null) {
            return cache.remove(key);
        }
        return null;
    }

    /**
     * @see Map#containsKey(Object)
     */
    public synchronized boolean containsKey(Object key) {
        if (cache != null) {
            return cache.containsKey(key);
        }
        return false;
    }

    /**
     * @see Map#containsValue(Object)
     */
    public synchronized boolean containsValue(Object value) {
        if (cache != null) {
            return cache.containsValue(value);
        }
        return false;
    }

    /**
     * @see Map#isEmpty()
     */
    public synchronized boolean isEmpty() {
        if (cache == null) {
            return true;
        }
        return cache.isEmpty();
    }

    /**
     * @see Map#size()
     */
    public synchronized int size() {
        if (cache == null) {
            return 0;
        }
        return cache.size();
    }

    /**
     * @see Map#clear()
     */
    public synchronized void clear() {
        if (logger.isDebugEnabled()) {
            logger.debug("Clearing cache: " + getName());
        }
        if (cache != null) {
            cache.clear();
        }
        // Listeners are notified even for a NONE cache, and they run while this cache's lock is
        // held.
        if (listeners != null) {
            for (ObjectCacheListener l : listeners) {
                l.cacheWasCleared(this);
            }
        }
    }

    /**
     * Get a cached instance given it's identity.
     * <p/>
     * @see #getId()
     * @param id the identity to match
     * @return a ObjectCache, or null
     */
    public static ObjectCache<?,?> getById(int id) {
        // Iterates the copy of the registry that getAll takes under the INSTANCES lock.
        for (Iterator<ObjectCache<?,?>> all = getAll(); all.hasNext();) {
            ObjectCache<?,?> c = all.next();
            if (c.getId() == id) {
                return c;
            }
        }
        return null;
    }

    /**
     * Get all the caches.
     * <p/>
     * @return an iterator over the caches.
     */
    public static Iterator<ObjectCache<?,?>> getAll() {
        // A copy taken under the INSTANCES lock, so callers can iterate while caches are created.
        synchronized (INSTANCES) {
            return new ArrayList<ObjectCache<?,?>>(INSTANCES.values()).iterator();
        }
    }

    /**
     * Clears all caches.
     * <p/>
     * @see #clear()
     */
    public static void clearAll() {
        if (logger.isDebugEnabled()) {
            logger.debug("About to clear all caches");
        }
        synchronized (INSTANCES) {
            for (Iterator<Object> itr = INSTANCES.keySet().iterator(); itr.hasNext(); ) {
                Object key = itr.next();
                ObjectCache<?,?> cache = INSTANCES.get(key);
                // Locks the registry first and then each cache, in that order. clear() re-enters
                // the same cache monitor, which is allowed.
                synchronized (cache) {
                    cache.clear();
                }
            }
        }
    }

    /**
     * Finds and clears a cache by the specified (non-<code>null</code>) name,
     * using <code>String.equals(Object)</code>.
     * <p/>
     * @see #clearAll()
     * @see #clear()
     * @return <code>true</code> if a cache with the given <code>name</code>
     * was found and cleared, <code>false</code> if none was found.
     */
    public static boolean clear(String name) {
        if (name != null) {
            for (Iterator<ObjectCache<?,?>> itr = getAll(); itr.hasNext();) {
                ObjectCache<?,?> c = itr.next();
                // Only the first cache with a matching name is cleared; other caches with the same
                // name are left as they are.
                if (c.getName() != null && name.equals(c.getName())) {
                    c.clear();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Combines the type, the name and the current map contents, so the hash changes whenever
     * entries change.
     */
    public int hashCode() {
        int hash = type;
        if (name != null) {
            hash ^= name.hashCode();
        }
        if (cache != null) {
            hash ^= cache.hashCode();
        }
        return hash;
    }

    /**
     * This overloads rather than overrides equals(Object), so collections keep using identity
     * equality.
     */
    public boolean equal(Object o) {
        if (!(o instanceof ObjectCache)) {
            return false;
        }
        ObjectCache<?,?> other = (ObjectCache<?,?>) o;
        if (type != other.type) {
            return false;
        }
        if (name != null) {
            if (other.name == null) {
                return false;
            }
            if (!name.equals(other.name)) {
                return false;
            }
        } else if (other.name != null) {
            return false;
        }
        if (cache != null) {
            if (other.cache == null) {
                return false;
            }
            if (!cache.equals(other.cache)) {
                return false;
            }
        } else if (other.cache != null) {
            return false;
        }
        return true;
    }

    protected String paramString() {
        StringBuffer sb = new StringBuffer();
        sb.append("type=");
        switch (type) {
        case NONE:
            sb.append("NONE");
            break;
        case SOFT:
            sb.append("SOFT");
            break;
        case STRONG:
            sb.append("STRONG");
            break;
        }
        if (name != null) {
            sb.append(", name=").append(name);
        }
        sb.append(", size=");
        if (cache != null) {
            sb.append(String.valueOf(cache.size()));
        } else {
            sb.append('0');
        }
        return sb.toString();
    }

    public String toString() {
        return new StringBuffer(getClass().getName()).append(" [")
            .append(paramString()).append("]").toString();
    }

    // Maps a name to an integral type for cache initialization
    // @return one of NONE, SOFT or STRONG
    private static int typeForName(String name, int def) {
        if (name == null) {
            return def;
        }
        return toTypeInt(TVCSystem.getInstance()
                         .getProperty("tvc.core.util.cache." + name), def);
    }

    // Converts to a type integer, or to the provided default
    // @return one of NONE, SOFT or STRONG
    private static int toTypeInt(String type, int def) {
        int i = toTypeIntImpl(type);
        // A missing or unrecognised property value falls back to def.
        if (i == -1) {
            i = def;
        }
        return i;
    }

    // Converts to a type integer, or -1 if it doesn't match
    // @return one of NONE, SOFT or STRONG, or -1
    private static int toTypeIntImpl(String type) {
        if (type == null) {
            return -1;
        }
        // Matching ignores case and surrounding whitespace, so " soft " maps to SOFT.
        type = type.toUpperCase().trim();
        if ("NONE".equals(type)) {
            return NONE;
        }
        if ("SOFT".equals(type)) {
            return SOFT;
        }
        if ("STRONG".equals(type)) {
            return STRONG;
        }
        return -1;
    }

}
