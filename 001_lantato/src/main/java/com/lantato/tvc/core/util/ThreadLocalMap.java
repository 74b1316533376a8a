package com.lantato.tvc.core.util;

import java.util.HashMap;
import java.util.Map;

/**
 * A map with one set of entries per thread, for values such as formats that must not be shared
 * between threads. Each thread gets a new, empty map of the same class as the one given.
 */
public class ThreadLocalMap<K, V> {

	private final ThreadLocal<Map<K, V>> maps;

	public ThreadLocalMap(final Map<K, V> template) {
		this.maps = new ThreadLocal<Map<K, V>>() {
			@Override
			@SuppressWarnings("unchecked")
			protected Map<K, V> initialValue() {
				try {
					// This needs a no-argument constructor, and on any failure a HashMap is used.
					// The template's entries are never copied.
					return template.getClass().newInstance();
				} catch (Exception e) {
					return new HashMap<K, V>();
				}
			}
		};
	}

	public V get(K key) {
		return maps.get().get(key);
	}

	public V put(K key, V value) {
		return maps.get().put(key, value);
	}
}
