/*
 * Static helpers that load a class by name and create an instance that must implement a given
 * type, returning null instead of throwing when instantiation fails.
 */
package com.lantato.tvc.core.xml.ajax.descriptor;

import com.lantato.tvc.log4j.Logger;

class Util {

	private static final Logger logger = Logger.getLogger(Util.class);

	public static Class<?> loadClass(final String name) throws ClassNotFoundException {
		// Prefers the thread's context class loader, then this class's loader, then the system
		// loader.
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		if (cl == null) {
			cl = Util.class.getClassLoader();
			if (cl == null) {
				cl = ClassLoader.getSystemClassLoader();
			}
		}
		return Class.forName(name, true, cl);
	}

	public static Object newInstance(final String className, final Class<?> spec) {
		try {
			return newInstance(loadClass(className), spec);
		} catch (final ClassNotFoundException e) {
			logger.error("Failed to load class", e);
			return null;
		}
	}

	public static Object newInstance(final Class<?> instClass, final Class<?> spec) {
		try {
			// The type is checked before construction, so an object of the wrong type is never
			// created.
			if (!spec.isAssignableFrom(instClass)) {
				return null;
			}
			// Needs a public no-argument constructor; any reflective failure is logged and yields
			// null.
			return instClass.getConstructor().newInstance();
		} catch (final Exception e) {
			logger.error("Failed to create instance", e);
			return null;
		}
	}

	private Util() {}

}
