package com.lantato.tvc.core.util;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * A map that keeps its entries in a plain {@link HashMap}, which {@link #getHashMap()} hands out
 * for code that needs a real <code>HashMap</code>. A clone has a copy of that map.
 */
public class FakeHashMap<K, V> extends AbstractMap<K, V> implements Cloneable, Serializable {

	private static final long serialVersionUID = 1L;

	private HashMap<K, V> map;

	public FakeHashMap() {
		this(null);
	}

	/**
	 * A null map gives an empty one.
	 */
	public FakeHashMap(Map<? extends K, ? extends V> m) {
		// The given map is copied, so later changes to it do not show here.
		this.map = (m == null) ? new HashMap<K, V>() : new HashMap<K, V>(m);
	}

	/**
	 * The map behind this one; changes to either show in both.
	 */
	public HashMap<K, V> getHashMap() {
		return map;
	}

	@Override
	public V get(Object key) {
		return map.get(key);
	}

	@Override
	public V put(K key, V value) {
		return map.put(key, value);
	}

	@Override
	public V remove(Object key) {
		return map.remove(key);
	}

	@Override
	public boolean containsKey(Object key) {
		return map.containsKey(key);
	}

	@Override
	public void clear() {
		map.clear();
	}

	@Override
	public Set<Map.Entry<K, V>> entrySet() {
		// This is a live view. AbstractMap's size, isEmpty and values all go through it, and
		// removing through it removes from the map.
		return map.entrySet();
	}

	@Override
	@SuppressWarnings("unchecked")
	protected Object clone() throws CloneNotSupportedException {
		FakeHashMap<K, V> clone = (FakeHashMap<K, V>) super.clone();
		// Without a new map the clone would share this one. Keys and values are still shared.
		clone.map = new HashMap<K, V>(map);
		return clone;
	}
}
