package com.lantato.tvc.core.util;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A map that holds its values through soft references, so the garbage collector may drop entries
 * when memory runs low. A dropped entry reads as absent.
 */
public class SoftMap<K, V> extends AbstractMap<K, V> {

	private final Map<K, Ref<K, V>> map = new HashMap<K, Ref<K, V>>();

	/**
	 * The references of collected values are queued here so purge can drop their entries.
	 */
	private final ReferenceQueue<V> queue = new ReferenceQueue<V>();

	private static final class Ref<K, V> extends SoftReference<V> {
		/**
		 * The key is kept in the reference so purge can find the entry once the value is gone.
		 */
		private final K key;

		Ref(K key, V value, ReferenceQueue<V> queue) {
			super(value, queue);
			this.key = key;
		}
	}

	/**
	 * Removes the entries whose values were collected.
	 */
	@SuppressWarnings("unchecked")
	private void purge() {
		Reference<? extends V> r;
		while ((r = queue.poll()) != null) {
			Ref<K, V> ref = (Ref<K, V>) r;
			// A later put may have replaced the entry, so only the stale reference is removed.
			if (map.get(ref.key) == ref) {
				map.remove(ref.key);
			}
		}
	}

	@Override
	public V get(Object key) {
		Ref<K, V> ref = map.get(key);
		return ref == null ? null : ref.get();
	}

	@Override
	public boolean containsKey(Object key) {
		// A collected value and a null value both read as absent.
		return get(key) != null;
	}

	@Override
	public V put(K key, V value) {
		purge();
		Ref<K, V> old = map.put(key, new Ref<K, V>(key, value, queue));
		// Returns null when the old value was already collected.
		return old == null ? null : old.get();
	}

	@Override
	public V remove(Object key) {
		purge();
		Ref<K, V> old = map.remove(key);
		return old == null ? null : old.get();
	}

	@Override
	public void clear() {
		map.clear();
		// Old references are drained so later purges do not work through them.
		while (queue.poll() != null) {
			// drain
		}
	}

	@Override
	public int size() {
		purge();
		return map.size();
	}

	/**
	 * A view of the entries whose values are still held at the time of the call. Removing through
	 * its iterator removes from this map.
	 */
	@Override
	public Set<Map.Entry<K, V>> entrySet() {
		purge();
		// This is a snapshot that holds the values strongly, so its entries cannot vanish during
		// iteration.
		final Map<K, V> live = new LinkedHashMap<K, V>();
		for (Map.Entry<K, Ref<K, V>> e : map.entrySet()) {
			V v = e.getValue().get();
			if (v != null) {
				live.put(e.getKey(), v);
			}
		}
		return new AbstractSet<Map.Entry<K, V>>() {
			@Override
			public Iterator<Map.Entry<K, V>> iterator() {
				final Iterator<Map.Entry<K, V>> itr = live.entrySet().iterator();
				return new Iterator<Map.Entry<K, V>>() {
					private Map.Entry<K, V> last;

					public boolean hasNext() {
						return itr.hasNext();
					}

					public Map.Entry<K, V> next() {
						return last = itr.next();
					}

					public void remove() {
						itr.remove();
						// Removes the entry from this map as well as from the snapshot.
						SoftMap.this.remove(last.getKey());
					}
				};
			}

			@Override
			public int size() {
				return live.size();
			}
		};
	}
}
