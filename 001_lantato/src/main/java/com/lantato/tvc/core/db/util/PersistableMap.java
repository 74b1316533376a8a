/*
 * Keeps String key/value pairs in a per-user DataObject through a DataObjectStorageHandler, in the
 * java.util.Properties text format. Every Map method is synchronized and runs in a privileged
 * transaction. Reads go through loadMapNoThrow under a READ transaction. Writes load under UPDATE,
 * change the cached HashMap and store it back only when something changed. loadMap keeps one
 * cached copy and rereads it only when the DataObject's modified date is later than the date of
 * the last read, and Java serialization carries just the user and DataObject name.
 */
package com.lantato.tvc.core.db.util;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.db.DataObjectUtils;
import com.lantato.tvc.core.db.transaction.TxAction;
import com.lantato.tvc.core.db.transaction.TxExecAction;
import com.lantato.tvc.core.db.transaction.TxManager;
import com.lantato.tvc.core.db.transaction.TxType;
import com.lantato.tvc.core.util.CompareUtils;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.util.store.Serializer;
import com.lantato.tvc.core.util.store.db.DataObjectStorageHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * A class used for holding persistable key/values pairs. Please note that for consistency reasons
 * all operations on this map are synchronized.
 * <p>
 * Note that the persistance mechanism uses a {@link TxType#READ} privileged transaction for
 * every single read/check operation.
 */
public class PersistableMap
		implements
			Map<String, String>,
			Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * All three fields are transient: read is the modified date seen at the last load and map is
	 * the cached content, so a deserialized instance starts with no cache and reloads on first
	 * access.
	 */
	private transient DataObjectStorageHandler<Map<String, String>> handler;
	private transient Date read;
	private transient Map<String, String> map;



	/**
	 * Converts the map to and from the Properties format, with the binary flag set.
	 */
	private static final Serializer<Map<String, String>> SERIALIZER = new Serializer<Map<String, String>>()
	{
		public boolean isBinary()
		{
			return true;
		}

		public Map<String, String> read(InputStream in) throws Exception
		{
            final Map<String, String> ret = new HashMap<String, String>();

            // Only String key/value pairs are collected into the returned map.
            final Properties props = new Properties()
            {
                private static final long serialVersionUID = 1L;

                @Override
                public synchronized Object put(Object key, Object value)
                {
                    if(key instanceof String && value instanceof String)
                        return ret.put((String)key, (String)value);
                    return null;
                }
            };
            props.load(in);
            return ret;
		}

		public void write(Map<String, String> map, OutputStream out) throws Exception
		{
            final Properties props = new Properties();
            props.putAll(map);
            props.store(out, null);

		}
	};


	public PersistableMap(String name)
	{
		this(name, null);
	}

	public PersistableMap(String name, String user)
	{
		super();
		// A null, empty or whitespace-only name throws NullPointerException, and a name longer
		// than 100 characters throws IllegalArgumentException.
		if(StringUtils.isOnlyWhitespaceOrEmpty(name))
			throw new NullPointerException("name cannot be empty/null");
		if(name.length() > 100)
			throw new IllegalArgumentException("name exceeds 100 characters");
		// A blank or null user falls back to the current TVCSystem user.
		if(StringUtils.isOnlyWhitespaceOrEmpty(user))
			user = TVCSystem.getInstance().getUser();
		// The DataObject name is the name with a fixed prefix, e.g. "prefs" becomes
		// ".tvc.properties.prefs".
		this.handler = new DataObjectStorageHandler<Map<String, String>>(SERIALIZER, user, ".tvc.properties." + name);
	}

	/**
	 * Removes the persisted map, thereby marking the DataObject used for storing the key/value
	 * pairs for deletion.<br>
	 * <b>It is recommended to use this method with great care!</b>
	 */
	public synchronized void delete()
	{
		TxManager.doPrivilegedNoThrow(new TxExecAction()
		{
			public void exec() throws Exception
			{
				final String name = handler.getDataObjectName();
				final String user = handler.getUserName();
				if(DataObjectUtils.exists(name, user))
					DataObjectUtils.delete(name, user);
				// Clearing the cache makes later reads see an empty map, because loadMap keeps an
				// existing cache when the DataObject no longer exists.
				if(map != null)
					map.clear();
			}
		});
	}

	// Map-API

    @Override
	public synchronized int hashCode()
	{
		// Hash code and equality follow the loaded content, so any Map with the same entries
		// compares equal.
		return loadMapNoThrow().hashCode();
	}

    @Override
	public synchronized boolean equals(Object o)
	{
		if(o == null)
			return false;
		if(!(o instanceof Map<?, ?>))
			return false;
		return loadMapNoThrow().equals(o);
	}


	/**
	 * Returns a read only view of the current map.
	 * 
	 * @return a read only view of the current map.
	 */
	public synchronized Map<String, String> readOnlyView()
	{
		// The unmodifiable view wraps the cached map itself. It shows later in-place edits, but
		// after a reload the field points to a new HashMap and the view keeps the old one.
		final Map<String, String> map = loadMapNoThrow();
		final Map<String, String> clone = Collections.unmodifiableMap(map);
		return clone;
	}

    @Override
	public synchronized int size()
	{
		return loadMapNoThrow().size();
	}

    @Override
	public synchronized boolean isEmpty()
	{
		return loadMapNoThrow().isEmpty();
	}

    @SuppressWarnings("unchecked")
    @Override
	public synchronized boolean containsKey(Object key)
	{
		return loadMapNoThrow().containsKey(key);
	}

    @SuppressWarnings("unchecked")
    @Override
	public synchronized boolean containsValue(Object value)
	{
		return loadMapNoThrow().containsValue(value);
	}

    @SuppressWarnings("unchecked")
    @Override
	public synchronized String get(Object key)
	{
		return loadMapNoThrow().get(key);
	}

    @Override
	public synchronized String put(final String key, final String value)
	{
		// A null key is ignored and returns null without opening a transaction.
		if(key == null)
			return null;
		return TxManager.doPrivilegedNoThrow(new TxAction<String>()
		{
			public String run() throws Exception
			{
				final String current;
				// Loading with UPDATE starts an update transaction in the local context before the
				// current value is read.
				final Map<String, String> map = loadMap(TxType.UPDATE);
				current = map.get(key);
				// The store happens only when CompareUtils reports a difference, so putting an
				// equal value again writes nothing; the previous value is returned either way.
				if(CompareUtils.compare(current, value) != 0)
				{
					map.put(key, value);
					handler.store(map);
				}
				return current;
			}
		});
	}

    @Override
    @SuppressWarnings("unchecked")
	public synchronized String remove(Object key)
	{
		if(key == null)
			return null;
		final Object finalKey = key;
		return TxManager.doPrivilegedNoThrow(new TxAction<String>()
		{
			public String run() throws Exception
			{
                Map<String, String> map = loadMap(TxType.UPDATE);
				// An absent key returns null with no store.
				if(!map.containsKey(finalKey))
					return null;
				final String current = map.remove(finalKey);
                handler.store(map);
				return current;
			}
		});
	}

    @Override
    public synchronized void putAll(final Map<? extends String, ? extends String> m)
	{
		if(m == null || m.isEmpty())
			return;
		TxManager.doPrivilegedNoThrow(new TxExecAction()
		{
			public void exec() throws Exception
			{
                Map<String, String> map = loadMap(TxType.UPDATE);
				// Null keys are skipped, and the changed entries are counted so the whole batch
				// costs at most one store.
				int modCount = 0;
				final Set<?> set = m.entrySet();
				for(Iterator<?> itr = set.iterator(); itr.hasNext();)
				{
					Entry<String, String> e = (Entry<String, String>) itr.next();
					final String key = e.getKey();
					if(key == null)
						continue;
					final String value = e.getValue();
					final String currentValue = map.get(key);
					if(CompareUtils.compare(value, currentValue) != 0)
					{
						modCount++;
						map.put(key, value);
					}
				}
				if(modCount > 0)
					handler.store(map);
			}
		});
	}

    @Override
	public synchronized void clear()
	{
		TxManager.doPrivilegedNoThrow(new TxExecAction()
		{
			public void exec() throws Exception
			{
                Map<String, String> map = loadMap(TxType.UPDATE);
				// An already empty map needs no store.
				if(map.isEmpty())
					return;
				map.clear();
                handler.store(map);
			}
		});
	}

    @Override
	public synchronized Set<String> keySet()
	{
        // The key, value and entry views wrap the current cache and carry the same reload caveat
        // as readOnlyView.
        Map<String, String> map = loadMapNoThrow();
		Set<String> ret = map.keySet();
		return Collections.unmodifiableSet(ret);
	}

    @Override
	public synchronized Collection<String> values()
	{
        Map<String, String> map = loadMapNoThrow();
		Collection<String> ret = map.values();
		return Collections.unmodifiableCollection(ret);
	}

    @Override
	public synchronized Set<Entry<String, String>> entrySet()
	{
        Map<String, String> map = loadMapNoThrow();
		Set<Entry<String, String>> ret = map.entrySet();
		return Collections.unmodifiableSet(ret);

	}

	// Internal

	private synchronized Map<String, String> loadMapNoThrow()
	{
		return TxManager.doPrivilegedNoThrow(new TxAction<Map<String, String>>()
		{
			public Map<String, String> run() throws Exception
			{
				return loadMap(TxType.READ);
			}
		});
	}

	@SuppressWarnings("unchecked")
	private Map<String, String> loadMap(TxType tx) throws TVCException
	{
		// Only READ and UPDATE start a transaction here; the boolean passed to start is true for
		// UPDATE.
		if(tx == TxType.READ || tx == TxType.UPDATE)
			TxManager.getLocalTxContext().start(tx == TxType.UPDATE);
		final String name = handler.getDataObjectName();
		final String user = handler.getUserName();
		if(DataObjectUtils.exists(name, user))
		{
			Date lastModified = DataObjectUtils.getModified(name, user);
			// A missing modified date becomes the largest possible date. After that first read,
			// read equals this date, so read.before stays false and the cache is not reread while
			// the date stays missing.
			if(lastModified == null)
				lastModified = new Date(Long.MAX_VALUE);
			// Rereads when nothing is cached or the object changed since the last read. For
			// example, read at 10:00 and modified at 10:05 reloads, while equal dates keep the
			// cache.
			if(map == null || read == null || read.before(lastModified))
			{
				read = lastModified;
				final Map<String, String> m = new HashMap<String, String>();
                // The handler's result is copied into a fresh HashMap that becomes the cache,
                // which put, remove and clear then edit in place.
                m.putAll((Map<String, String>) handler.read());
                map = m;
			}
		}
		else
		{
			// With no DataObject, an existing cache is kept as it is; otherwise an empty map is
			// created.
			if(map == null)
				map = new HashMap<String, String>();
		}
		return map;
	}

	private void writeObject(ObjectOutputStream out) throws IOException
	{
		// Only the user name and then the DataObject name are written, and readObject must read
		// them in the same order to rebuild the handler.
		out.writeObject(handler.getUserName());
		out.writeObject(handler.getDataObjectName());
	}

	@SuppressWarnings("unchecked")
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		String userName = (String) in.readObject();
		String dataObjectName = (String) in.readObject();
		this.handler = new DataObjectStorageHandler<Map<String, String>>(SERIALIZER, userName, dataObjectName);
	}

}
