/*
 * Presents an arbitrary Java bean as a Struct keyed by property name, so its values can be read
 * and written through the bean's getters and setters. The constructor looks up the bean's class in
 * a shared static map. That map is filled once per class, under a class-level lock, by running the
 * JavaBeans Introspector and applying JSONProperty renames and exclusions taken from read methods.
 * get invokes the getter and hands the result to the Converter's pack with the stored extensions.
 * set runs the incoming DataType through unpack to the property's type before invoking the setter,
 * and failures are logged and reported as null or false rather than thrown.
 */
package com.lantato.tvc.core.xml.ajax.converter;

import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.util.json.JSONProperty;
import com.lantato.tvc.core.xml.ajax.DataType;
import com.lantato.tvc.core.xml.ajax.types.Struct;
import com.lantato.tvc.log4j.Logger;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Uses bean introspection to access beans as structs.
 */
public class IntrospectStruct implements Struct {

	private static final Logger logger = Logger.getLogger(IntrospectStruct.class);

	private final Object instance;
	private final Map<String, PropertyDescriptor> properties;
	private final Converter conv;
	private final ConverterExtensions exts;

	/**
	 * Shared by all instances, keyed by bean class, holding read-only name-to-descriptor maps; it
	 * is only touched inside the synchronized toBeanProperties.
	 */
	private static final Map<Class<?>, Map<String, PropertyDescriptor>> BEAN_PROPERTIES_CACHE = new HashMap<>();

	public IntrospectStruct(final Object instance, final Converter conv, final ConverterExtensions exts) throws IntrospectionException {
		// instance must be non-null because its runtime class drives introspection and every
		// getter and setter call; exts is not checked.
		if (instance == null) throw new NullPointerException();
		if (conv == null) throw new NullPointerException();
		this.instance = instance;
		this.conv = conv;
		this.exts = exts;
		properties = toBeanProperties(instance.getClass());
	}

	private static synchronized Map<String, PropertyDescriptor> toBeanProperties(final Class<?> clazz) throws IntrospectionException {
		// The first lookup of a class pays for introspection, and later structs of the same class
		// reuse the stored map; an IntrospectionException stores nothing, so the next call for
		// that class tries again.
		if (!BEAN_PROPERTIES_CACHE.containsKey(clazz)) {
			BEAN_PROPERTIES_CACHE.put(clazz, getBeanProperties(clazz));
		}
		return BEAN_PROPERTIES_CACHE.get(clazz);
	}

	private static Map<String, PropertyDescriptor> getBeanProperties(final Class<?> clazz) throws IntrospectionException {
		// Read all properties of the bean
		final PropertyDescriptor[] descriptors = Introspector.getBeanInfo(clazz, Object.class).getPropertyDescriptors();
		// Passing Object.class as the stop class above leaves out properties declared by Object,
		// such as the one from getClass.
		final Map<String, PropertyDescriptor> properties = new HashMap<String, PropertyDescriptor>();
		for (final PropertyDescriptor descriptor : descriptors) {
			final Method readMethod = descriptor.getReadMethod();
			// Renaming and exclusion are read only from an annotation on the getter, so a
			// write-only property always keeps its introspected name.
			if (readMethod != null || descriptor.getWriteMethod() != null) {
				// A read or write method exists
				// Check for JSONProperty annotation on read method
				final JSONProperty property = readMethod != null ? readMethod.getAnnotation(JSONProperty.class) : null;
				// Name of the property
				String name = descriptor.getName();
				if (property != null) {
					// If property is excluded do not put it in the map
					if (property.exclude()) {
						continue;
					}
					final String [] configured = property.name();
					// Only the first configured name counts, and only when it is not blank; e.g.
					// name = {"id", "key"} maps the property to "id", while name = {" "} keeps the
					// bean name.
					if (configured != null && configured.length > 0) {
						final String configName = configured[0];
						if (StringUtils.isNotBlank(configName)) {
							name = configName;
						}
					}
				}
				// If a configured name equals another property's name, the descriptor put later in
				// the loop replaces the earlier one.
				properties.put(name, descriptor);
			}
		}
		// Wrapped read-only because the same map is handed to every struct built for this class.
		return Collections.unmodifiableMap(properties);
	}

	public Object getInstance() {
		return instance;
	}

	/**
	 * {@inheritDoc}
	 */
	public Iterator<String> iterator() {
		// Key order follows the HashMap, not the bean's declaration order.
		return properties.keySet().iterator();
	}

	/**
	 * {@inheritDoc}
	 */
	public Iterator<String> keys() {
		return properties.keySet().iterator();
	}

	/**
	 * {@inheritDoc}
	 */
	public DataType get(final String key) {
		final PropertyDescriptor prop = properties.get(key);
		if (prop != null) {
			try {
				final Method readMethod = prop.getReadMethod();
				if (readMethod == null) {
					// A setter-only key returns null here, just as an unknown key or a failing
					// getter does.
					logger.error("Property '" + key + "' is write-only!");
					return null;
				}
				// The getter is called with no arguments, and its result, possibly null, is turned
				// into a DataType by the converter using this struct's extensions.
				return conv.pack(readMethod.invoke(instance), exts);
			} catch (final Exception e) {
				logger.warn("Failed to get property: " + key, e);
			}
		}
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean set(final String key, final DataType value) {
		final PropertyDescriptor prop = properties.get(key);
		if (prop != null) {
			try {
				final Method writeMethod = prop.getWriteMethod();
				if (writeMethod == null) {
					logger.error("Property '" + key + "' is read-only!");
					return false;
				}
				// unpack is asked for the property's declared type, e.g. an int setter receives
				// the value converted to int; a failed conversion or a setter exception reaches
				// the catch and yields false.
				writeMethod.invoke(instance, conv.unpack(value, prop.getPropertyType(), exts));
				return true;
			} catch (final Exception e) {
				logger.warn("Failed to set property: " + key, e);
			}
		}
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean addProperties() {
		// Always false; the key set is fixed by the bean's class.
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		final StringBuilder buffer = new StringBuilder();
		buffer.append("{");
		Iterator<String> i = keys();
		while (i.hasNext()) {
			final String key = i.next();
			// Each entry calls get, so building the string invokes every getter and packs its
			// value.
			final Object value = get(key);
			buffer.append(key).append(": ").append(value);
			if (i.hasNext()) buffer.append(", ");
		}
		buffer.append("}");
		return buffer.toString();
	}

	/**
	 * {@inheritDoc}
	 */
	public String description() {
		return "struct";
	}

}
