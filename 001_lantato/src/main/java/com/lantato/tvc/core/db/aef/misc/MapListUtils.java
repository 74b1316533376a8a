package com.lantato.tvc.core.db.aef.misc;

import com.lantato.tvc.core.util.FakeHashMap;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;

import java.beans.Beans;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Utilities to convert any MapList, used by AEF, to/from standard Java types.
 * 
 * The MapList class is looked up at runtime; if no AEF MapList class is
 * available, java.util.ArrayList is used instead.
 */
public class MapListUtils {

	private static final Logger logger = Logger.getLogger(MapListUtils.class);

	/**
	 * Searched in order and the first class that loads wins, so java.util.ArrayList is only the
	 * fallback when neither AEF MapList class can be loaded.
	 */
	private static final String[] MAP_LIST_CLASS_NAMES = {
			"com.matrixone.apps.domain.util.MapList",
			"com.matrixone.framework.util.MapList", "java.util.ArrayList" };

	private static volatile Class<List<Map<Object, Object>>> mapClass;

	/**
	 * Checks if a specified List is an MapList type or not.
	 * 
	 * @param list
	 *            the List to be checked
	 * @return true if the List is MapList type
	 */
	public static boolean isMapListInstance(List<?> list) {
		final Class<List<Map<Object, Object>>> cls = findMapListClass();
		return (cls != null) && (list != null)
				&& Beans.isInstanceOf(list, cls);
	}

	/**
	 * Converts any List into an MapList object containing only Map objects
	 * 
	 * @param orig
	 *            the original List
	 * @return MapList with only Map objects
	 */
	public static List<Map<Object, Object>> toMapList(final List<?> orig) {
		return toMapList(orig, false);
	}

	/**
	 * Converts any List into an MapList object containing only Map objects
	 * 
	 * @param orig
	 *            the original List
	 * @param forceCreate
	 *            set to true to check every element, even if the type is already
	 *            a MapList
	 * @return MapList with only Map objects
	 */
	public static List<Map<Object, Object>> toMapList(final List<?> orig,
			boolean forceCreate) {
		// Without forceCreate a list that is already a MapList is returned as is, non-Map elements
		// included; only a new list is filtered.
		if (!forceCreate && isMapListInstance(orig)) {
			return (List<Map<Object, Object>>) orig;
		}
		// A null result here means no MapList class could be loaded or instantiated, and the
		// caller gets null rather than an exception.
		List<Map<Object, Object>> mapList = newMapList();
		if (mapList == null) {
			return null;
		}
		Object o;
		// A null orig throws NullPointerException here, but only when it is not returned early as
		// a MapList.
		for (int i = 0; i < orig.size(); i++) {
			o = orig.get(i);
			// Null elements and non-Map elements are dropped silently, so the result can be
			// shorter than orig.
			if (o instanceof Map<?, ?>) {
				mapList.add((Map<Object, Object>) o);
			}
		}
		return mapList;
	}

	/**
	 * Converts any Iterator into an MapList object containing Map objects only of
	 * the specified type
	 * 
	 * @param type
	 *            the element type of the result list. The primary purpose of this
	 *            is to provide type-safety
	 * @param itr
	 *            the original Iterator
	 * @return MapList a concrete list containing the elements from the iterator
	 */
	public static <T extends Map<Object, Object>, S extends T> List<T> toMapList(
			Class<T> type, final Iterator<S> itr) {
		List<T> mapList = newMapList();
		if (mapList == null) {
			return null;
		}
		while (itr.hasNext()) {
			mapList.add(itr.next());
		}
		return mapList;
	}
	
	/**
	 * Convert any Map into a HashMap<br/>
	 * Any values that are not Serializable will be deleted from the copy
	 * 
	 * @param map
	 * @return the HashMap
	 */
	public static <K, V> HashMap<K, V> toHashMap(final Map<K, V> map) {
		return toHashMap(map, false);
	}

	/**
	 * Convert any Map into a HashMap<br/>
	 * Any values that are not Serializable will be deleted from the copy
	 * 
	 * @param map
	 * @param forceCreate
	 *            set to true to force a new HashMap to be created, even if the
	 *            Map is a HashMap and all values are serializable
	 * @return the HashMap
	 */
	public static <K, V> HashMap<K, V> toHashMap(final Map<K, V> map,
			boolean forceCreate) {

		if (map == null) {
			return new HashMap<K, V>();
		}

		// One pass over the values decides whether the map may be returned as is or must be copied
		// and cleaned.
		final boolean valid = checkValues(map);

		// special case:
		if (!forceCreate && valid) {

			// The caller gets back the same HashMap instance, so later changes to it show up in
			// the original map.
			if (map instanceof HashMap) {
				return (HashMap<K, V>) map;
			}

			// return the real HashMap behind a FakeHashMap:
			else if (map instanceof FakeHashMap) {
				return ((FakeHashMap<K, V>) map).getHashMap();
			}

			// else create a new HashMap:
			else {
				return new HashMap<K, V>(map);
			}

		}

		// else we need to copy values into new HashMap:

		HashMap<K, V> hashMap = new HashMap<K, V>(map);

		// remove non-serializable values:
		if (!valid) {
			// Null values pass instanceof Serializable as false, so they are skipped explicitly to
			// keep null entries in the copy.
			for (Iterator<?> i = hashMap.values().iterator(); i.hasNext();) {
				Object o = i.next();
				if (o == null) {
					continue;
				}
				if (!(o instanceof Serializable)) {
					if (logger.isDebugEnabled()) {
						logger.debug("Removing non-serializable value from HashMap: "
								+ o);
					}
					// Removing through the values iterator takes out the whole key/value entry
					// from the copy; the caller's map is left unchanged.
					i.remove();
				}
			}
		}

		return hashMap;
	}

	/**
	 * Returns false at the first non-serializable value, including a null value. An empty map
	 * counts as valid.
	 */
	private static boolean checkValues(final Map<?, ?> map) {
		for (Iterator<?> i = map.values().iterator(); i.hasNext();) {
			if (!(i.next() instanceof Serializable)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Calls {@link #validate(List, boolean, boolean)} with both booleans set to false
	 */
	public static List<Map<Object, Object>> validate(final List<?> orig) {
		return validate(orig, false, false);
	}

	/**
	 * A sort of double-check of a List instance. Converts original list into a
	 * MapList, and all map elements to HashMap instances holding only
	 * serializable values.
	 * 
	 * @param orig
	 * @param forceCreateList
	 *            set to true to force creation of a new MapList even if original
	 *            list is a MapList already
	 * @param forceCreateMap
	 *            set to true to force creation of new HashMap instances even if
	 *            original Map instances are HashMap instances and the value
	 *            types are serializable. Non-serializable values are always
	 *            removed.
	 * @return the new MapList or the original if forceCreateList is cleared and
	 *         List is a MapList per {@link #isMapListInstance(List)}
	 */
	public static List<Map<Object, Object>> validate(final List<?> orig, boolean forceCreateList, boolean forceCreateMap) {
		// If no MapList class is available, mapList is null and the loop below throws
		// NullPointerException.
		List<Map<Object, Object>> mapList = toMapList(orig, forceCreateList);
		for (int i = 0; i < mapList.size(); i++) {
			Object o = mapList.get(i);
			if (o instanceof Map<?, ?>) {
				Map<Object, Object> m = (Map<Object, Object>) o;
				HashMap<Object, Object> hashMap = toHashMap(m, forceCreateMap);
				// The list slot is replaced even when toHashMap returns the same instance, which
				// keeps the loop uniform.
				mapList.set(i, hashMap);
			} else {
				// The decrement makes the next pass revisit this index, because remove shifts the
				// following elements left by one.
				mapList.remove(i--);
			}
		}
		return mapList;
	}

	/**
	 * @return a new MapList if available, or null
	 */
	public static <T extends Map<Object, Object>> List<T> newMapList() {
		final Class<List<Map<Object, Object>>> cls = findMapListClass();
		if (cls == null) {
			return null;
		}
		try {
			// The class needs a public no-arg constructor; any failure is logged as fatal and
			// turned into a null result.
			return (List<T>) (List) cls.newInstance();
		} catch (Exception e) {
			logger.fatal("Unable to create instance [class=" + cls.getName() + "]");
			return null;
		}
	}

	/**
	 * @return the MapList class
	 * @throws ClassNotFoundException
	 *             if no MapList class is available
	 */
	public static Class<List<Map<Object, Object>>> getMapListClass() throws ClassNotFoundException {
		Class<List<Map<Object, Object>>> c = findMapListClass();
		if (c == null) {
			throw new ClassNotFoundException("Unable to find MapList class");
		}
		return c;
	}

	/**
	 * @return the MapList class if it's available, or null if it isn't
	 */
	protected static Class<List<Map<Object, Object>>> findMapListClass() {
		// The fast path returns the cached class. When nothing is cached yet, every caller runs
		// the search, and a concurrent search just writes the same class again.
		if (mapClass != null) {
			synchronized (MapListUtils.class) {
				if (mapClass != null) {
					return mapClass;
				}
			}
		}
		for (String element : MAP_LIST_CLASS_NAMES) {
			try {
				if (logger.isDebugEnabled()) {
					logger.debug("Searching for MapList class [name=" + element + "]");
				}
				// Class.forName throws rather than returning null when a name cannot be loaded, so
				// a missing AEF class is logged as a warning and the next name is tried.
				final Class<?> test = Class.forName(element);
				if (test == null) {
					continue;
				}
				synchronized (MapListUtils.class) {
					if (logger.isDebugEnabled()) {
						logger.debug("Loaded MapList class [name=" + element + "]");
					}
					mapClass = (Class<List<Map<Object, Object>>>) test;
				}
				return mapClass;
			} catch (Exception e) {
				logger.warn("Error when loading MapList class (" + e.getMessage()
						+ ")");
			}
		}
		return null;
	}
	
	/**
	 * Returns an array of Strings from a MapList. 
	 * Uses the parameter mapKey to find the requested values.
	 * Filters out non-Map elements and missing or non-String values. <br/><br/>
	 * Example:
	 * <pre>
	 * MapList mapList = [
	 *     {name=firstName,version=1},
	 *     {name=anotherFirstName,version=1},]
	 * 
	 * </pre>
	 * 
	 * Example usage: <code>String[] names = toStringArray(mapList, "name", false);</code>
	 * 
	 * @param mapList
	 *            any List of Map objects
	 * @param mapKey
	 *            the specific <code>key</code>-parameter of each Map whose value should be returned
	 * @param allowDuplicates
	 *            if set to false, then duplicate values will always only occur once
	 * @return an array of Strings from the Map values specified by the parameter key
	 */
	public static String[] toStringArray(List<?> mapList, String mapKey, boolean allowDuplicates) {
		Collection<String> values;
		if (allowDuplicates) {
			values = new ArrayList<String>();
		} else {
			// A HashSet drops duplicates, but the order of the returned values is then
			// unspecified.
			values = new HashSet<String>();
		}
		for (Iterator<?> itr = mapList.iterator(); itr.hasNext();) {
			Object map = itr.next();
			if (map instanceof Map<?, ?>) {
				Map<?, ?> m = (Map<?, ?>) map;
				Object value = m.get(mapKey);
				if (value instanceof String) {
					values.add((String) value);
				}
			}
		}
		// The shared empty array is returned instead of allocating a new one. Callers must not
		// assume the result is a fresh array.
		if (values.isEmpty()) {
			return StringUtils.EMPTY_STRING_ARRAY;
		}
		return values.toArray(new String[values.size()]);
	}
}
