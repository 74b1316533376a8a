package com.lantato.tvc.core.util;

import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.log4j.Logger;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Maps names to instances of T. Defaults are registered first and then overridden by classes named
 * in system properties under the prefix.
 */
public class Registry<T> {
	
	private static final Logger logger = Logger.getLogger(Registry.class);
	
	private final Map<String, T> registry;
	private final String systemPropertyPrefix;
	private final Class<T> type;
	
	public Registry(Class<T> type) {
		this(type, null);
	}
	
	/**
	 * The prefix gets a trailing dot appended, so "a.b" becomes "a.b." and key "a.b.x" registers
	 * under "x". A blank prefix turns off property loading.
	 */
	public Registry(Class<T> type, String systemPropertyPrefix) {
		this.registry = new HashMap<String, T>();
		if(!StringUtils.isOnlyWhitespaceOrEmpty(systemPropertyPrefix)) {
			if(!systemPropertyPrefix.endsWith(".")) {
				systemPropertyPrefix += ".";
			}
			this.systemPropertyPrefix = systemPropertyPrefix;
		}else {
			this.systemPropertyPrefix = null;
		}
		this.type = type;
		// Runs from the constructor, so subclass overrides run before the subclass's own fields
		// are initialized.
		registerDefaults();
		loadCustom();
	}
	
	/**
	 * This will be invoked before loading custom properties
	 */
	protected void registerDefaults() {/*empty*/}
	
	private void loadCustom() { // Only loaded once
		if(this.systemPropertyPrefix != null) {
			int len = this.systemPropertyPrefix.length();
			Iterator<String> itr = TVCSystem.getInstance().propertyKeys(this.systemPropertyPrefix);
			while(itr.hasNext()) {
				String key = itr.next();
				String value = TVCSystem.getInstance().getProperty(key);
				String cacheKey = key.substring(len);
				this.add(cacheKey, value);
			}
		}
	}
	
	/**
	 * Get the item registered with this instance.
	 * @param name Name to look for
	 * @return The item or {@code null}
	 */
	public T get(String name) {
		// This first lookup is unsynchronized on a HashMap that register may be changing at the
		// same time. A miss is retried under the lock before falling back.
		T item = registry.get(name);
		if(item == null) {
			synchronized(this) { // Another thread might have registered it meanwhile
				item = registry.get(name);
				if(item==null) {
					// Whatever the fallback returns is not stored, so it runs again on every miss.
					item = handleNonExistingKey(name);
				}
			}
		}
		if(item==null) {
			logger.warn(String.format("Could not find item in registry '%s'", name));
		}
		return item;
	}
	
	public Iterator<String> keys() {
		// The iterator reads the live key set, so registering while iterating can fail with
		// ConcurrentModificationException.
		return Collections.unmodifiableSet(registry.keySet()).iterator();
	}
	
	/**
	 * This will be used if there was no match for {@code name}
	 * @param name Name of missing item
	 * @return An item or {@code null}
	 */
	protected T handleNonExistingKey(String name) {
		return null;
	}
	
	/**
	 * <ul>
	 * <li>
	 * 	Check if {@code className} is a valid Java classname
	 * 	and that it is an instance of the type given to this instance
	 * </li>
	 * <li>
	 *  and then register an instance
	 * </li>
	 * </ul>
	 * @param name Name in this instance
	 * @param className Java-classname
	 * @return Instance of {@code className} or {@code null}
	 */
	public synchronized T add(String name, String className) {
		// Never throws: an invalid name, wrong type or failed instantiation is logged and null is
		// returned.
		if(StringUtils.isJavaClassName(className)) {
			if(logger.isDebugEnabled()) {
				logger.debug(String.format("About to create an instance of: '%s'", className));
			}
			try {
				Class<?> c = Class.forName(className);
				if(type.isAssignableFrom(c)) {
					// Needs a public no-argument constructor.
					return register(name, type.cast(c.newInstance()));
				}else {
					logger.warn(String.format("Class '%s' is NOT an instance of '%s' !!", className, type.getName()));
				}
			} catch (Exception e) {
				logger.warn(String.format("Unable to make instance of auto-complete hander '%s'", className) , e);
			}
		}else {
			logger.warn(String.format("The value is not a valid class-name: '%s'", className));
		}
		return null;
	}
	
	/**
	 * Put {@code item} in this instance for retrieval with {@link #get(String)}
	 * @param name Name of {@code item} for retrieval, can be {@code null}
	 * @param item The item, cannot be {@code null}
	 * @return The {@code item} that was added
	 */
	public synchronized T register(String name, T item) {
		if(item == null) {
			throw new NullPointerException("item cannot be null");
		}
		if(StringUtils.isOnlyWhitespaceOrEmpty(name)) {
			// A blank name falls back to the item's class name, so two unnamed items of one class
			// replace each other.
			name = item.getClass().getName();
		}
		// Duplicates are allowed; the later item wins and a warning is logged.
		if(registry.containsKey(name)) {
			logger.warn(String.format("Overriding item in registry\n\tName: '%s'\n\t\tWas: '%s'\n\t\tNow: '%s'", name, registry.get(name), item.getClass().getName()));
		}
		if(logger.isDebugEnabled()) {
			logger.debug(String.format("Adding item to registry '%s' of type '%s'", name, item.getClass().getName()));
		}
		this.registry.put(name, item);
		return item;
	}
	
}
