package com.lantato.tvc.core.util.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lantato.tvc.core.util.ObjectCache;
import com.lantato.tvc.core.util.junit.TVCRunner;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Values are loaded once and then served from the cache until the loader says they are out of
 * date or the caches are cleared.
 */
@RunWith(TVCRunner.class)
public class CacheTest {

	/** Loads "key:N", N counting the loads of that key; only keys starting with "k" load. */
	private static class Loader implements CacheLoader {
		final Map<Object, Integer> loads = new HashMap<Object, Integer>();
		boolean obsolete;
		int cleared;

		public boolean canLoad(Object key) {
			return ((String) key).startsWith("k");
		}

		public Object load(Object key) {
			Integer n = loads.get(key);
			loads.put(key, n = (n == null ? 1 : n + 1));
			return key + ":" + n;
		}

		public void fill(CacheRef cache) {
			cache.set("k0", "filled");
		}

		public boolean isObsolete(Object key, Object value) {
			return obsolete;
		}

		public void cacheWasCleared(Cache cache) {
			cleared++;
		}
	}

	@Test
	public void cachedValueIsReloadedWhenObsoleteOrCleared() throws Exception {
		Loader loader = new Loader();
		Cache cache = Cache.newNamedCache("cacheTest", loader);
		cache.setCheckObsolescence(true);

		// in production mode, the default, the loader fills the cache at first use
		assertEquals("filled", cache.get("k0"));
		assertEquals("k1:1", cache.get("k1"));
		assertEquals("k1:1", cache.get("k1"));
		assertNull(cache.get("other"));

		loader.obsolete = true;
		assertEquals("k1:2", cache.get("k1"));
		loader.obsolete = false;

		ObjectCache.clearAll();
		assertEquals("k1:3", cache.get("k1"));
		assertEquals(1, loader.cleared);
	}
}
